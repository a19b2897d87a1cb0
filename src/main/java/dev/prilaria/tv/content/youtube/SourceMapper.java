/*
 * Supplier that calls a wrapped Supplier and turns its value into a List: kind 0 passes it to
 * Kotlin's toList, and any other kind treats it as an Observable and returns the first value it
 * gives.
 */
package dev.prilaria.tv.content.youtube;

import io.reactivex.Observable;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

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
                return CollectionsKt.toList((Iterable) source.invoke());
            default:
                // A value that is not an Observable, or an awaited value that is not a List,
                // fails with ClassCastException.
                return (List) ((Observable) source.invoke()).blockingFirst();
        }
    }
}
