/*
 * Sends signed-in YouTube web API requests for one account and keeps a small per-owner cache of
 * sign-in state. callAuthorized holds the sign-in service lock and checks that the owner is the
 * selected account, both before and after checkAuth. It then requires a non-blank Authorization
 * header before running the caller's block. postRequest posts a JSON body to a youtubei/v1
 * endpoint through the provider's OkHttp client and hands the body to a mapper. The history page
 * and feedback calls are built on it. cachedAccount, the shared SIGN_IN_CACHE map and refreshJob
 * decide whether a timestamp can be served or a refresh is scheduled.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock
import app.collections.SparseBooleanArrayBuilder
import app.dispatch.ComponentHolder
import app.dispatch.TaggedHolder
import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.SerialTaskRunner
import lambdas.BranchLambda
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class YouTubeHistoryService(
    val client: DispatchSupplier,
    val sessionStore: ComponentHolder,
    val config: SerialTaskRunner,
    val provider: DispatchSupplier,
) {
    /**
     * Read without a lock by getCachedTimestamp and scheduleRefresh, so a new entry written by one
     * thread is seen by the others.
     */
    @Volatile
    var cachedAccount: SparseBooleanArrayBuilder? = null
    /**
     * While this is non-null, scheduleRefresh does nothing, so at most one refresh is scheduled
     * through this path.
     */
    var refreshJob: BrowseResult? = null
    /**
     * Compared with elapsedRealtime; scheduling is skipped while the current clock is below it.
     */
    var lastRefreshTime = 0L

    // The names the account-change reset reads these under.
    var syncJob: BrowseResult?
        get() = refreshJob
        set(value) { refreshJob = value }
    var lastSyncAt: Long
        get() = lastRefreshTime
        set(value) { lastRefreshTime = value }

    fun <T> callAuthorized(
        owner: String?,
        token: CancellationToken?,
        block: () -> T,
    ): T {
        val source = RequestSource.HISTORY
        val service = YouTubeSignInService.instance()
        val start = SystemClock.elapsedRealtime()
        val response = synchronized(service) {
            token?.throwIfCancelled()
            SystemClock.elapsedRealtime()
            // A null owner never passes, so anonymous callers always get SIGN_IN_REQUIRED here.
            if (owner == null || AccountKeys.keyFor(service.selectedAccount) != owner)
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            service.checkAuth()
            // The check runs again after checkAuth, so the block runs only if the same owner is
            // still selected once authentication has been checked.
            if (AccountKeys.keyFor(service.selectedAccount) != owner)
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            token?.throwIfCancelled()
            SystemClock.elapsedRealtime()
            try {
                // This adds the client-side check from isSelectedAccount to the sign-in service
                // check above.
                requireSignedIn(owner)
                val authorization = RetrofitOkHttpHelper.getAuthHeaders()["Authorization"]
                // A missing or whitespace-only Authorization header ends the call with UNAVAILABLE
                // before any request is sent.
                if (authorization == null || authorization.trim().isEmpty()) {
                    throwUnavailable()
                }
                block()
            } finally {
                val held = SystemClock.elapsedRealtime() - start + (token?.startTime ?: 0L)
                if (held > 250L) {
                    source.toString()
                }
            }
        }
        return response
    }

    /**
     * The client's value must equal owner. A null owner also needs no selected account: if the
     * client gives null and no account is selected, null passes; if an account is selected, null
     * fails.
     */
    fun isSelectedAccount(owner: String?): Boolean =
        client.get() == owner &&
            (owner != null || YouTubeSignInService.instance().selectedAccount == null)

    /** The guest-history runner and the loader's requests, under the names the clear action uses. */
    val taskRunner: SerialTaskRunner get() = config
    val requests: LoaderRequests get() = LoaderRequests(sessionStore)

    /** [isSelectedAccount] under the name the history clear action calls it by. */
    fun isSignedIn(owner: String?): Boolean = isSelectedAccount(owner)

    // The names the history rows, the pause toggle and the player use. Guest (local) history is
    // usable when [owner] matches the current account as isSelectedAccount checks it (null when
    // nobody is signed in); account writes run on the shared loader.
    fun canUseLocal(owner: String?): Boolean = isSelectedAccount(owner)
    fun isWritable(owner: String?): Boolean = isSelectedAccount(owner)
    fun isEnabled(owner: String?): Boolean = isSelectedAccount(owner)
    val localHistory: dev.prilaria.tv.content.GuestHistory get() = config
    val guest: dev.prilaria.tv.content.GuestHistory get() = config
    val prefs: dev.prilaria.tv.content.GuestPrefs get() = config.prefs
    val runner: LoaderRequests get() = requests
    val worker: LoaderRequests get() = requests
    /** The cached sign-in entry of the current account. */
    var session: SparseBooleanArrayBuilder?
        get() = cachedAccount
        set(value) { cachedAccount = value }
    /** The history page after [continuation] (the first page for null). */
    fun fetch(continuation: String?): NodeKeys? = fetchHistoryPage(continuation)
    /** The cached entry when it belongs to [owner]. */
    fun sessionFor(owner: Any?): SparseBooleanArrayBuilder? = cachedAccount?.takeIf { it.values == owner }
    /** Asks for [owner]'s cached state to be loaded when it is not yet. */
    fun selectAccount(owner: Any?) = scheduleRefresh(owner as String?)
    /** Runs [block] for [owner] under the sign-in checks of [callAuthorized]. */
    fun fetch(owner: String?, token: CancellationToken?, block: () -> Any?): Any? = callAuthorized(owner, token, block)

    /** [getCachedTimestamp] under the name the player's watch-time report reads it by. */
    fun startOf(owner: String): Long? = getCachedTimestamp(owner)

    fun getCachedTimestamp(owner: String): Long? {
        val entry = cachedAccount ?: return null
        // A cached entry belonging to another owner, or an owner that is no longer selected, gives
        // null instead of a stale timestamp.
        if (entry.values != owner || !isSelectedAccount(owner)) {
            return null
        }
        val cache = SIGN_IN_CACHE.target as HashMap<String, AuthCache>
        return synchronized(cache) {
            if (entry.loaded)
                // A timestamp is returned only for a loaded entry whose cache record is not
                // paused; a paused record, a missing one or one whose paused flag is null gives
                // null.
                cache[entry.values as String?]?.takeIf { it.paused == false }?.timestamp
            else
                null
        }
    }

    fun scheduleRefresh(expectedOwner: String?) {
        val entry = cachedAccount ?: return
        if (entry.values != expectedOwner || refreshJob != null) {
            return
        }
        // The loaded flag is read under the same map lock that getCachedTimestamp uses.
        if (synchronized(SIGN_IN_CACHE.target as HashMap<*, *>) { entry.loaded }) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (now < lastRefreshTime) {
            return
        }
        refreshJob = sessionStore.schedule(
            DispatchLambda(9, this),
            BranchLambda(23, this, entry),
        )
    }

    companion object {
        val successPattern: MediaType? = try {
            "application/json".toMediaType()
        } catch (e: IllegalArgumentException) {
            null
        }

        val SIGN_IN_CACHE = TaggedHolder(11)

        /**
         * Declared as Nothing, so callers such as postRequest can treat the value after the call
         * as checked.
         */
        fun throwUnavailable(): Nothing {
            throw ContentException(ErrorKind.UNAVAILABLE)
        }

        /**
         * Returns false when only the pause token is present and true when only the resume token
         * is. Both present or both absent gives null.
         */
        /** flagFor under the name the pause/resume task calls. */
        fun resolveOrder(keys: NodeKeys): Boolean? = flagFor(keys)

        fun flagFor(keys: NodeKeys): Boolean? {
            val pause = keys.pauseFeedbackToken
            val resume = keys.resumeFeedbackToken
            if (pause != null && resume == null)
                return false
            if (resume != null && pause == null)
                return true
            return null
        }
    }

    fun postRequest(
        endpoint: String,
        body: String,
        handler: (ResponseBody) -> Any?,
    ): Any? {
        val builder = Request.Builder()
        builder.url("https://www.youtube.com/youtubei/v1/$endpoint")
        builder.method("POST", RequestBody.create(successPattern, PostDataHelper.createQueryWeb(body)))
        val request = builder.build()
        val result = (provider.get() as OkHttpClient).newCall(request).execute()
        // use closes the response, including when the status check throws or the handler fails.
        result.use { response ->
            val payload: ResponseBody? = response.body
            if (!response.isSuccessful || payload == null) {
                throwUnavailable()
            }
            return handler.invoke(payload)
        }
    }

    fun fetchHistoryPage(continuation: String?): NodeKeys? {
        // The first page is browsed by id; later pages send the continuation string, JSON-quoted
        // so that quotes in it cannot break the body.
        val body = if (continuation == null)
            "\"browseId\":\"FEhistory\""
        else
            "\"continuation\":" + JSONObject.quote(continuation)
        return postRequest("browse", body, YoutubeMappingFunction(11)) as NodeKeys?
    }

    fun requireSignedIn(owner: String?) {
        if (!isSelectedAccount(owner)) {
            throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
        }
    }

    fun sendFeedback(token: String) {
        // Sends a single quoted token with merging off; the handler builds its mapper from this
        // service.
        val body = "\"feedbackTokens\":[" +
            JSONObject.quote(token) +
            "],\"shouldMerge\":false,\"isFeedbackTokenUnencrypted\":false"
        postRequest("feedback", body, YoutubeMappingFunction(this))
    }
}

/** The history service under the name the account-change reset uses. */
typealias YouTubeWatchHistory = YouTubeHistoryService

/** The history service under the name the content repository wires it by. */
typealias WatchHistoryRepository = YouTubeHistoryService

/** Whether the account's history state has been read (the builder's built flag). */
val app.collections.SparseBooleanArrayBuilder.loaded: Boolean get() = built
