/*
 * Keeps the given HashSet and o7.c_2 by reference; the constructor does not copy them.
 */
package dev.prilaria.tv.content;

import java.util.HashSet;

public final class TrackRegistry {
    public final HashSet entries;
    public final o7.c_2 config;

    public TrackRegistry(HashSet entries, o7.c_2 config) {
        this.entries = entries;
        this.config = config;
    }
}
