/*
 * Supplier that calls a wrapped Supplier and turns its value into a List: kind 0 passes it to
 * CollectionUtils.toList, and any other kind treats it as a ContentObservable and returns what
 * await() gives.
 */
package dev.prilaria.tv.content.youtube;

import collections.CollectionUtils;
import kotlin.jvm.functions.Function0;
import reactive.ContentObservable;

import java.util.List;

public final class SourceMapper implements Function0 {
    public final int kind;
    public final Function0 source;

    public SourceMapper(Function0 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return CollectionUtils.toList(source.invoke());
            default:
                // A value that is not a ContentObservable, or an awaited value that is not a List,
                // fails with ClassCastException.
                return (List) ((ContentObservable) source.invoke()).await();
        }
    }
}
