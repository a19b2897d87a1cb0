/*
 * Static values built once at class load: a default format made from a fixed string and a compiled
 * channel-id pattern.
 */
package dev.prilaria.tv.content.youtube;

/** Shared constants for the YouTube source. */
public abstract class YouTubeConstants {
    public static final m8.j_2 defaultFormat;

    /** Matches a channel id: "UC" followed by 22 URL-safe base64 characters. */
    public static final m7.j_2 channelIdPattern;

    static {
        m8.j_2 empty = m8.j_2.n;
        defaultFormat = b9.d_2.o("8a031a0a18");
        channelIdPattern = new m7.j_2("UC[A-Za-z0-9_-]{22}");
    }
}
