/*
 * Immutable pair of a Playlist and its title, kept as passed with no null checks.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.content.Playlist;

/** Pairs a {@link Playlist} with a title. */
public final class TaggedValue {
    public final Playlist item;
    public final String title;

    public TaggedValue(Playlist item, String title) {
        this.item = item;
        this.title = title;
    }
}
