/*
 * Holds two lists side by side; EMPTY is a shared instance that uses an empty list for both lists.
 */
package dev.prilaria.tv.content;

import java.util.List;

public final class ListPair {
    public static final ListPair EMPTY;
    public final List primary;
    public final List secondary;

    static {
        List empty = kotlin.collections.CollectionsKt.emptyList();
        EMPTY = new ListPair(empty, empty);
    }

    public ListPair(List primary, List secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
