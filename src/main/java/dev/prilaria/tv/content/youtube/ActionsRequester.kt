package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.actions.ActionsApi
import com.dortevo.youtubeapi.feedback.FeedbackApi
import com.dortevo.youtubeapi.playlist.PlaylistApi
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.Retrofit

/**
 * Builds the account actions' API services (subscriptions, playlists, feedback) from the Retrofit
 * instance that [retrofitProvider] returns when called.
 */
class ActionsRequester(
    val retrofitProvider: () -> Any?,
    val accountKeyProvider: () -> Any? = { null },
    val executor: RequestQueue = RequestQueue { _, _ -> null },
) {
    companion object {
        @JvmField
        val JSON: MediaType? = "application/json".toMediaTypeOrNull()
    }

    /** The PlaylistApi, made on first use (as TaskDispatcher kind 15 makes it). */
    val playlistApi = lazy { retrofit().create(PlaylistApi::class.java) }

    val modelLazy = lazy { retrofit().create(FeedbackApi::class.java) }

    val actionsApi: ActionsApi get() = retrofit().create(ActionsApi::class.java)

    /** The provider under the name the feedback action calls it by. */
    val headerProvider get() = retrofitProvider

    fun retrofit(): Retrofit = retrofitProvider() as Retrofit

    /** The current account's key, which a subscribe request is made for. */
    fun authToken(): String? = accountKeyProvider() as String?
    /** The requester as the feedback panel reads it: its client, queueing a task. */
    val client: ActionsRequester get() = this
    fun enqueue(done: Function1<*, *>, task: Function<*>): Any? = executor.enqueue(done, task)
}

/**
 * Where account requests run: [enqueue] runs [task] off the main thread (a () -> Any?, or a
 * (scope) -> Any? that gets the load's cancellation scope) and hands its Result to [done].
 */
fun interface RequestQueue {
    fun enqueue(done: Function1<*, *>, task: Function<*>): Any?
}
