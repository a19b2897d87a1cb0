/*
 * Immutable value tying a MediaItem to a title and a selected flag, stored exactly as passed,
 * nulls included.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.mediaserviceinterfaces.data.MediaItem;

/** Pairs a {@link MediaItem} with a title and a flag. */
public final class MediaItemHolder {
    public final String title;
    public final MediaItem item;
    public final boolean selected;

    public MediaItemHolder(String title, MediaItem item, boolean selected) {
        this.title = title;
        this.item = item;
        this.selected = selected;
    }
}
