/*
 * Keeps listeners in insertion order without duplicates, plus a closed flag.
 */
package dev.prilaria.tv.content;

import java.util.LinkedHashSet;

public final class ListenerSet {
    public final LinkedHashSet listeners = new LinkedHashSet<>();
    public boolean closed;
}
