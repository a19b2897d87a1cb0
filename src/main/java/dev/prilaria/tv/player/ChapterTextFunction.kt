/*
 * Texts of a chapter row in the chapter sheet: kind 1 the chapter's title, kind 2 its start time
 * (for example 1:05 or 1:02:03).
 */
package dev.prilaria.tv.player

import android.text.format.DateUtils
import dev.prilaria.tv.content.Chapter

class ChapterTextFunction(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        val chapter = item as Chapter
        return if (kind == 1) chapter.title else DateUtils.formatElapsedTime(chapter.startMs / 1000L)
    }
}
