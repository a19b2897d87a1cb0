// Stands in for Guava's Splitter output as the content-encoding copy iterates it: the non-empty
// parts of a text split by a pattern.
package app.split;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class SplitIterable implements Iterable<String> {
    private final List<String> parts = new ArrayList<>();

    public SplitIterable(Pattern splitter, String text) {
        for (String part : splitter.split(text.trim())) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
    }

    @Override
    public Iterator<String> iterator() {
        return parts.iterator();
    }
}
