/*
 * Holds the section a feed shows while a switch to another one is confirmed by a request:
 * BrowseTask2 kind 2 takes the request's Result, clears loading and pendingCall, and on success
 * for the same account makes the new section current and tells both listeners.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.ContentCategory as Section
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import okhttp3.Call

class SectionSwitcher(
    val repository: YouTubeContentRepository,
    var current: Section,
    private val changed: () -> Any?,
    private val switched: (Section, Section) -> Any?,
) {
    var loading = false
    var pendingCall: Call? = null

    fun onChanged() {
        changed()
    }

    fun onSwitched(previous: Section, section: Section) {
        switched(previous, section)
    }
}
