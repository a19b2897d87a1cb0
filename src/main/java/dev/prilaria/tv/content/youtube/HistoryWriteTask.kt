/*
 * Pauses or resumes the signed-in account's watch history. Kind 0 hands callAuthorized a kind-1 copy
 * of this task; kind 1 reads the pause or resume feedback token from the first history page, sends
 * it and records the new state in SIGN_IN_CACHE under the account's tag.
 */
package dev.prilaria.tv.content.youtube

import app.collections.SparseBooleanArrayBuilder

class HistoryWriteTask(
    private val owner: YouTubeHistoryService,
    private val accountId: String,
    private val paused: Boolean,
    private val session: SparseBooleanArrayBuilder?,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        if (kind == 0) return owner.callAuthorized(accountId, null, HistoryWriteTask(owner, accountId, paused, session, 1))
        val page = owner.fetchHistoryPage(null)
        val token = (if (paused) page?.pauseFeedbackToken else page?.resumeFeedbackToken)
            ?: YouTubeHistoryService.throwUnavailable()
        owner.requireSignedIn(accountId)
        owner.sendFeedback(token)
        YouTubeHistoryService.SIGN_IN_CACHE.updateOwnerState(accountId, paused, session, false)
        return Unit
    }
}
