/*
 * Static values built once at class load: a default format made from a fixed string and a compiled
 * channel-id pattern.
 */
package dev.prilaria.tv.content.youtube;

import kotlin.text.Regex;
import okio.ByteString;

/** Shared constants for the YouTube source. */
public abstract class YouTubeConstants {
    public static final ByteString defaultFormat;

    /** Matches a channel id: "UC" followed by 22 URL-safe base64 characters. */
    public static final Regex channelIdPattern;

    static {
        ByteString empty = ByteString.EMPTY;
        defaultFormat = ByteString.decodeHex("8a031a0a18");
        channelIdPattern = new Regex("UC[A-Za-z0-9_-]{22}");
    }
}
