/* Names the root callbacks (ActionLambda2, LambdaDispatcher) call on content.youtube classes, joined to their existing members. */
package dev.prilaria.tv.content.youtube

import app.collections.SparseBooleanArrayBuilder
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.SerialTaskRunner

// ActionLambda2 kind 9: the sign-in stream failed, so the pending write it opened ends once.
fun AccountSource.cancel() = endWrite()

// ActionLambda2 kind 10 (the history menu's state): the signed-in account's cached entry, the
// guest history's store, and a request run for one account under the sign-in checks.
fun YouTubeHistoryService.setAccount(entry: SparseBooleanArrayBuilder?) {
    cachedAccount = entry
}
val YouTubeHistoryService.stateStore: SerialTaskRunner get() = config
fun <T> YouTubeHistoryService.withAccount(owner: String?, token: CancellationToken?, block: () -> T): T =
    callAuthorized(owner, token, block)

/**
 * The history state read for [owner] (the kind 14 request): whether the history page is paused,
 * recorded in the sign-in cache for [entry] as SubscriptionTask's write records it.
 */
@Suppress("UNUSED_PARAMETER")
fun ResponseBuilder(history: YouTubeHistoryService, owner: String, entry: SparseBooleanArrayBuilder?, kind: Int): () -> HistoryControls = {
    val page = history.fetchHistoryPage(null) ?: YouTubeHistoryService.throwUnavailable()
    val paused = YouTubeHistoryService.flagFor(page)
    YouTubeHistoryService.SIGN_IN_CACHE.updateOwnerState(owner, paused, entry, false)
    HistoryControls(paused, true)
}

// ActionLambda2 kind 11 (a live chat page request): the account the poller started under, its
// session check and the page fetch for a continuation.
val LiveChatPoller.accountKey: String? get() = chatId
fun LiveChatPoller.isSignedIn(): Boolean = isSessionCurrent()
fun LiveChatPoller.load(continuation: String): ChatPollPage = fetchChatPage(continuation)

// ActionLambda2 kind 13 (the bind reply): a failed bind reconnects; the bound screen id is stored
// for the next session and its event stream is opened.
fun LoungeConnection.onBindFailed() = reconnect()
fun LoungeConnection.saveScreen(screen: LoungeScreen) {
    lounge.api.screens?.set(lounge.screenId)
    openStream(screen)
}
