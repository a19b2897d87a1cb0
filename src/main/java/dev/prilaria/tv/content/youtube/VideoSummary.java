/*
 * Plain mutable record of a video's id, texts, thumbnail URL and live flag; all fields start null
 * or false.
 */
package dev.prilaria.tv.content.youtube;

public final class VideoSummary
{
    public String videoId;
    public String title;
    public String description;
    public String author;
    public String thumbnailUrl;
    public boolean isLive;
    // Comment fields, filled by YoutubeJsonHelper.parseComment.
    public String commentId;
    public boolean pinned;
    public String commentKey;
    public String toolbarStateKey;
    public String commentSurfaceKey;
}
