// Stands in for Guava's Iterables helpers as the header copy calls them: pick takes the last value
// of a header, addAll drains an iterator into a list.
package app.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class IterTools {
    private IterTools() {
    }

    public static Object pick(List<?> values) {
        return values.get(values.size() - 1);
    }

    public static <T> boolean addAll(Collection<T> target, Iterator<? extends T> iterator) {
        boolean changed = false;
        while (iterator.hasNext()) {
            changed |= target.add(iterator.next());
        }
        return changed;
    }
}
