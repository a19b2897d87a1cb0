/*
 * Runs one of three account-bound writes chosen by kind, and the two constructors give the same
 * four fields different meanings. Kind 0 passes a kind-1 copy of itself to the history service's
 * callAuthorized. Kind 1 reads the history page and, when its state differs from the requested
 * one, sends the matching feedback token, then updates the sign-in cache. The second constructor
 * always builds kind 2, which subscribes to or unsubscribes from a channel while holding a lock on
 * the sign-in service.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock
import app.collections.SparseBooleanArrayBuilder
import com.dortevo.youtubeapi.actions.ActionsApiHelper
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

class SubscriptionTask : () -> Unit {
    val kind: Int
    val target: Any?
    val key: String?
    val subscribe: Boolean
    val callback: Any?

    constructor(
        historyService: YouTubeHistoryService,
        key: String?,
        subscribe: Boolean,
        callback: SparseBooleanArrayBuilder?,
        kind: Int,
    ) {
        // Any kind other than 0 or 1 takes the channel branch, which expects the field types set
        // by the second constructor.
        this.kind = kind
        this.target = historyService
        this.key = key
        this.subscribe = subscribe
        this.callback = callback
    }

    constructor(
        accountKey: String?,
        channelId: String?,
        subscribe: Boolean,
        requester: ActionsRequester,
    ) {
        this.kind = 2
        this.key = accountKey
        this.target = channelId
        this.subscribe = subscribe
        this.callback = requester
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val historyService = target as YouTubeHistoryService
                val key = key
                val subscribe = subscribe
                val callback = callback as SparseBooleanArrayBuilder?

                historyService.callAuthorized(
                    key,
                    null,
                    SubscriptionTask(historyService, key, subscribe, callback, 1)
                )
            }
            1 -> {
                val historyService = target as YouTubeHistoryService
                val key = key
                val subscribe = subscribe
                val callback = callback as SparseBooleanArrayBuilder?

                val page = historyService.fetchHistoryPage(null) ?: YouTubeHistoryService.throwUnavailable()
                historyService.requireSignedIn(key)

                // Feedback is sent only on a mismatch: with subscribe true and resolveOrder false,
                // pauseFeedbackToken goes out. When they already match, nothing is sent, but the
                // cache is still updated.
                if (YouTubeHistoryService.resolveOrder(page) != subscribe) {
                    val payload: String = (if (subscribe) {
                        page.pauseFeedbackToken
                    } else {
                        page.resumeFeedbackToken
                    }) ?: YouTubeHistoryService.throwUnavailable()

                    historyService.sendFeedback(payload)
                }

                YouTubeHistoryService.SIGN_IN_CACHE.updateOwnerState(key!!, subscribe, callback, true)
            }
            else -> {
                val expectedIdentifier = key
                val channelId = target as String?
                val targetPending = subscribe
                val source = callback as ActionsRequester
                val requestSource = RequestSource.WRITE
                val signInService = YouTubeSignInService.instance()

                val startedAtMs: Long = SystemClock.elapsedRealtime()
                // Holding the sign-in service's monitor keeps the account check, the auth check
                // and the request together, with respect to other code that locks the same
                // instance.
                synchronized(signInService!!) {
                    SystemClock.elapsedRealtime()

                    // A null expected key, or a selected account with a different key, fails
                    // before any network call.
                    if (expectedIdentifier == null || AccountKeys.keyFor(signInService.selectedAccount) != expectedIdentifier) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }

                    signInService.checkAuth()

                    // The key is checked again after checkAuth, so the request is sent only for
                    // the account the caller named.
                    if (AccountKeys.keyFor(signInService.selectedAccount) != expectedIdentifier) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }

                    SystemClock.elapsedRealtime()

                    try {
                        val payload = ActionsApiHelper.getSubscribeActionQuery(channelId, null)

                        val response = (if (targetPending) {
                            source.actionsApi.subscribe(payload)
                        } else {
                            source.actionsApi.unsubscribe(payload)
                        }).execute()

                        // When the response is not successful, its error body is closed if present
                        // before UNAVAILABLE is thrown.
                        if (!response.isSuccessful) {
                            response.errorBody()?.close()
                            throw ContentException(ErrorKind.UNAVAILABLE)
                        }
                    } finally {
                        if (SystemClock.elapsedRealtime() - startedAtMs > 250L) {
                            requestSource.toString()
                        }
                    }
                }
            }
        }
    }
}

/** The history pause/resume write (kinds 0 and 1) under the name the pause toggle uses. */
typealias HistoryWriteTask = SubscriptionTask
