/*
 * Exposes an ArrayList through the s6.e list base with random access. Its size is fixed when the
 * list is wrapped, while elements are read from the ArrayList on each get.
 */
package dev.prilaria.tv.content;

import java.util.ArrayList;
import java.util.RandomAccess;

/** Read-only list view over an ArrayList, sized when it is created. */
public final class ArrayBackedList extends s6.e implements RandomAccess {
    public final ArrayList items;
    public final int count;

    public ArrayBackedList(ArrayList items) {
        super(0);
        this.items = items;
        // Captured once, so items added to or removed from the ArrayList later do not change a().
        this.count = items.size();
    }

    @Override
    public final int a() {
        return this.count;
    }

    @Override // java.util.List
    public final Object get(int i) {
        if (i < 0 || i >= size()) {
            // An out-of-range index throws, with a message built from the index and a().
            throw new IndexOutOfBoundsException(b1.w_2.g(i, a(), "Index ", ", size "));
        }
        return this.items.get(i);
    }
}
