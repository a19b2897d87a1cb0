/*
 * Pairs a form body with an integer count.
 */
package dev.prilaria.tv.content.youtube

import okhttp3.FormBody

data class Report(
    val body: FormBody,
    val count: Int
) {
    /** The number of events the post carried, which the screen's offset moves on by. */
    val durationMs: Int get() = count
}
