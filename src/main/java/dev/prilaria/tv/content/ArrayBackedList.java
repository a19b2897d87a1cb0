/*
 * Exposes an ArrayList through Kotlin's AbstractList base with random access. Its size is fixed when the
 * list is wrapped, while elements are read from the ArrayList on each get.
 */
package dev.prilaria.tv.content;

import java.util.ArrayList;
import java.util.RandomAccess;

/** Read-only list view over an ArrayList, sized when it is created. */
public final class ArrayBackedList extends kotlin.collections.AbstractList implements RandomAccess {
    public final ArrayList items;
    public final int count;

    public ArrayBackedList(ArrayList items) {
        super();
        this.items = items;
        // Captured once, so items added to or removed from the ArrayList later do not change getSize().
        this.count = items.size();
    }

    @Override
    public final int getSize() {
        return this.count;
    }

    @Override // java.util.List
    public final Object get(int i) {
        if (i < 0 || i >= size()) {
            // An out-of-range index throws, with a message built from the index and getSize().
            throw new IndexOutOfBoundsException("Index " + i + ", size " + getSize());
        }
        return this.items.get(i);
    }
}
