/*
 * Finishes one row's history write, and the request key always leaves activeKeys first. Success
 * calls menuFactory with the account and video id. Failure warns only if the row index is still
 * current, no account-wide request is pending and the account is unchanged, anchoring on the
 * opener when it is attached and on the row otherwise.
 */
package dev.prilaria.tv.library

import android.view.View
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

class RowRefreshCallback(
    private val host: HistoryManagement,
    private val request: Pair<String?, String?>,
    private val accountId: String?,
    private val video: Video,
    private val index: Int,
    private val rowView: View,
) : (Result<Unit>) -> Unit {
    override fun invoke(value: Result<Unit>) {
        host.activeKeys.remove(request)
        if (value.isFailure) {
            if (index == host.selectedIndex && Pair(accountId, null) !in host.activeKeys && accountId == ((host.source as YouTubeContentRepository).accountStore.current()?.id)) {
                HistoryManagement.showWriteFailure(host.opener.takeIf { it.isAttachedToWindow } ?: rowView)
            }
            return
        }
        host.menuFactory.invoke(accountId, video.id)
    }
}
