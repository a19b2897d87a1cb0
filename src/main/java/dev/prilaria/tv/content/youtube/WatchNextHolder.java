/*
 * Creates one WatchNextService when the holder is constructed and exposes it as a final field.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.youtubeapi.next.v2.WatchNextService;

public final class WatchNextHolder
{
    public final WatchNextService watchNextService = new WatchNextService();
}
