/*
 * A playlist summary whose hashCode and toString list fields in an order other than the
 * constructor's.
 */
package dev.prilaria.tv.content

data class Playlist(
    val id: String,
    val videoCount: Int,
    val title: String,
    val channel: String,
    val channelId: String,
) {
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + channel.hashCode()
        result = result * 31 + channelId.hashCode()
        // Folds all five fields with 31, the same fields the generated equals compares, so the two
        // stay consistent.
        return result * 31 + videoCount
    }

    override fun toString() =
        "Playlist(id=$id, title=$title, channel=$channel, channelId=$channelId, videoCount=$videoCount)"
}
