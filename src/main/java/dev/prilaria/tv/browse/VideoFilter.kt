/*
 * Keeps a video when it passes both enabled checks: `skipWatched` drops videos with `isShort`, and
 * `requireAvailable` drops videos that are near their end given their watched percent.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.content.Video

/** Video filter predicate; each flag enables one exclusion. */
class VideoFilter(
    val skipWatched: Boolean,
    val requireAvailable: Boolean,
    val account: SignInPage
) : (Video) -> Boolean {
    override fun invoke(video: Video): Boolean {
        return ((!skipWatched || !video.isShort) &&
            (!requireAvailable || !video.isNearEnd((account.actions as VideoActionMenus).progress.watchedPercent(video))))
    }
}
