/*
 * Polls live-chat pages for one chat session and can be stopped from another thread. The session
 * and chat ids are taken at construction. fetchChatPage checks them through isSessionCurrent and
 * checks the cancelled flag before each request, then publishes its OkHttp call in activeCall.
 * cancel sets the flag once, cancels the current poll token and the call, removes pollTask from
 * the host handler and clears pendingContinuation.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.FilterOptions
import app.dispatch.DispatchTask2
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** Fetches live-chat pages for one chat session. [cancel] stops it: the
  * call in flight is cancelled and the scheduled [pollTask] is removed.
  */
class LiveChatPoller(
        val chatHost: ResponseBuilder,
        val player: Function1<*, *>
    ) : CancelableJob {
        // Lifecycle token. Cancel flips true so a fetch that has not started
        // yet bails.
        val cancelled = AtomicBoolean()

        // scheduled poll, removed from the handler on cancel
        val pollTask: Runnable = DispatchTask2(20, this)

        // session id and chat id at start, rechecked before every fetch
        val startId: Long? = chatHost.idProvider.current() as Long?
        val chatId: String? = chatHost.preferences.current() as String?

        // the call in flight, so cancel() can abort it
        val activeCall = AtomicReference<Call?>()

        var currentPoll: CancellationToken? = null

        var pendingContinuation: String? = null

        @Throws(ContentException::class)
        fun fetchChatPage(continuation: String): ChatPollPage {
            if (!isSessionCurrent()) throw ResponseBuilder.unavailableError(chatHost)
            if (cancelled.get()) throw ResponseBuilder.unavailableError(chatHost)

            val json = PostDataHelper.createQueryTV(
                    "\"continuation\":" + JSONObject.quote(continuation)
                )

            val request = Request
                    .Builder()
                    .url(
                        "https://www.youtube.com/youtubei/v1/live_chat/get_live_chat",
                    ).post(json.toRequestBody(ResponseBuilder.JSON_MEDIA_TYPE))
                    .build()

            val call = (chatHost.clientProvider.current() as Call.Factory).newCall(request)
            activeCall.set(call)
            try {
                // cancel() may have run before the call was published
                if (cancelled.get()) call.cancel()
                call.execute().use { resp ->
                    // a gone continuation yields an empty page
                    if (resp.code == 404 || resp.code == 410) {
                        // Status 404 or 410 returns an empty page with a null continuation and 0,
                        // not an error.
                        return ChatPollPage(FilterOptions(emptyList<Any>(), null, false, 10), null, 0L)
                    }
                    if (!resp.isSuccessful) {
                        throw ResponseBuilder.unavailableError(chatHost)
                    }
                    val reader = resp.body?.charStream()
                        ?: throw ResponseBuilder.unavailableError(chatHost)
                    // A null parse result counts as unavailable, like a failed status.
                    return YouTubeResponseParser.readLiveChatResponse(reader)
                        ?: throw ResponseBuilder.unavailableError(chatHost)
                }
            } finally {
                // Clears the slot only if it still holds this call, so a newer call published by
                // another fetch stays abortable.
                activeCall.compareAndSet(call, null)
            }
        }

        /** True only while the chat session this poller started with is
          * still current: same session id and same chat id. The session
          * id is checked again after the chat id.
          */
        fun isSessionCurrent(): Boolean {
            // A null session id at start makes this always false, so every fetch from such a
            // poller throws.
            val id = startId ?: return false
            return (
                chatHost.idProvider.current() == id &&
                    chatId == chatHost.preferences.current() &&
                    chatHost.idProvider.current() == id
            )
        }

        /** Idempotent stop. Cancels the current poll and call, drops the job
          * from the handler's message queue, and clears the continuation.
          */
        override fun cancel() {
            // Only the first caller proceeds. The flag is set before aborting, so a fetch that has
            // not yet published its call still sees it.
            if (cancelled.getAndSet(true)) return
            currentPoll?.cancelled?.set(true)
            activeCall.get()?.cancel()
            chatHost.handler.removeCallbacks(pollTask)
            pendingContinuation = null
        }

        /** The follow-up request's handle as the chat result handler stores it; it shares its flag with currentPoll, so cancel() stops it. */
        var currentCall: CancelFlag?
            get() = currentPoll?.let { CancelFlag(it.cancelled, 1) }
            set(value) { currentPoll = value?.let { CancellationToken(it.flag, 0L) } }
    }

// The names the chat result handler and its callers use.
typealias PlaybackController2 = LiveChatPoller
typealias ChatPollPage = PageUpdate
