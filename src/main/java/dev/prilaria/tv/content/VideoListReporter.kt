/*
 * Sends the owner, the locale and up to 24 distinct filtered videos as one request through
 * sender.writePreferences.
 */
package dev.prilaria.tv.content

import app.dispatch.TaggedHolder
import app.mapping.ResultMapper
import dev.prilaria.tv.settings.EffectiveContentLocale

class VideoListReporter(
    val sender: TaggedHolder,
    locale: EffectiveContentLocale,
) {
    /**
     * Example: language "en" and region "US" give "en:US".
     */
    val locale = "${locale.language}:${locale.region}"
    fun report(ownerId: String?, videos: List<Video>) {
        val source = videos.asSequence()
        val filtered = source.filter { ResultMapper<Boolean>(18).invoke(it) }
        // Runs after filtering, so take(24) counts unique ids, keeping the first video for each
        // id.
        val distinct = filtered.distinctBy(Video::id)
        val limited = distinct.take(24)
        // Each line is the id, a tab, then the title; no videos give an empty string.
        val firstPage = limited.joinToString("\n", transform = ::encode)
        val request =
            mapOf(
                "owner" to (ownerId ?: "guest"),
                "locale" to locale,
                "first_page" to firstPage,
            )
        sender.writePreferences(request)
    }

    private fun encode(video: Video): String = "${video.id}\t${video.title}"

    /**
     * Reads one cached line back into a Video that carries only its id and title, as encode wrote
     * them; the channel and duration are not cached.
     */
    fun decode(line: String): Video =
        Video(line.substringBefore('\t'), line.substringAfter('\t', ""), "", "", null)
}
