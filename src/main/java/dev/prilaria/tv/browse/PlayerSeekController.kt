/*
 * The like/dislike state of one video, shared by the detail page's rating buttons and the player
 * menu's rating row. The rating comes from the video's details (sourceOrigin) or from a rating
 * change reported for the same id; playerView holds the account key it was read under ("guest"
 * when nobody is signed in), so a null playerView means the rating is not known yet.
 */
package dev.prilaria.tv.browse

import com.dortevo.youtubeapi.actions.ActionsApiHelper
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.BinaryDispatchLambda
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

class PlayerSeekController(
    repository: Any?,
    videoId: String,
    /** Told (from, to) once the user's rating of this video has changed. */
    val onRated: (ContentPair, ContentPair) -> Any?,
    /** Registers a (videoId, from, to) rating listener and returns its cancel handle. */
    val observe: (Nothing) -> Any?,
    /** Redraws the rating buttons. */
    onChanged: () -> Any?,
) {
    /** The content repository. */
    @JvmField val host: Any? = repository

    /** The id of the video whose rating this holds. */
    @JvmField val handler: Any? = videoId

    @JvmField var player: Any? = onChanged

    /** True while a rating request is running. */
    @JvmField var pending: Boolean = false

    /** The account key the rating was read under; null until it is known. */
    @JvmField var playerView: Any? = null

    /** The current rating. */
    @JvmField var timeline: ContentPair = ContentPair.NONE

    /** The details request that reads an unknown rating; null when none is running. */
    private var detailsLoad: CancelableJob? = null

    /** Takes ratings of this video made elsewhere (another page or menu); cancelPending lets go. */
    @Suppress("UNCHECKED_CAST")
    private val ratingListener = (observe as (Any?) -> Any?)(BinaryDispatchLambda(1, this)) as CancelableJob

    val repository: Any? get() = host

    val rating: ContentPair get() = timeline

    /** The rating from freshly loaded details, for the account signed in now. */
    var sourceOrigin: ContentPair?
        get() = if (playerView != null) timeline else null
        set(value) {
            timeline = value ?: ContentPair.NONE
            playerView = accountKey()
            changed()
        }

    fun hasRating(): Boolean = playerView != null

    /** True when the rating is known for the account signed in now. */
    fun isLoaded(): Boolean = playerView != null && playerView == accountKey()

    /**
     * A rating read under another account no longer holds: it is forgotten and the buttons are
     * redrawn. An unknown rating is then read from the video's details (sourceOrigin), as the
     * content API has no request that reads one video's rating alone.
     */
    fun load() {
        if (playerView != null && playerView != accountKey()) {
            playerView = null
            timeline = ContentPair.NONE
            changed()
        }
        if (playerView != null || detailsLoad != null) return
        val account = accountKey()
        detailsLoad = (host as YouTubeContentRepository).requestDetails(handler as String) { result ->
            detailsLoad = null
            val details = (result as Result<*>).getOrNull() as? VideoDetails
            if (details != null && account == accountKey() && !pending && playerView == null) sourceOrigin = details.rating
        }
    }

    /**
     * The user pressed like or dislike ([wanted]); pressing the rating the video has takes it back.
     * Signed out, [signIn] gets a callback that asks again once signed in. Signed in, the rating
     * is sent for the account (like/like, like/dislike or like/removelike); once it is stored the
     * new rating is shown and reported to onRated, else [onFailure] reports that it failed.
     */
    fun requestVideo(wanted: ContentPair, signIn: (Nothing) -> Any?, onFailure: () -> Any?) {
        if (pending) return
        val account = accountKey()
        if (account == GUEST) {
            @Suppress("UNCHECKED_CAST")
            (signIn as (Any?) -> Any?).invoke({ requestVideo(wanted, signIn, onFailure) })
            return
        }
        val to = if (isLoaded() && timeline == wanted) ContentPair.NONE else wanted
        val client = (host as YouTubeContentRepository).subscriptionClient
        val videoId = handler as String
        pending = true
        client.enqueue({ result: Result<Any?> ->
            // A result after cancelPending, or for an account no longer signed in, is dropped.
            if (pending) {
                if (account == accountKey()) {
                    if (result.isSuccess) {
                        val from = timeline
                        timeline = to
                        playerView = account
                        onRated(from, to)
                    } else {
                        onFailure()
                    }
                }
                pending = false
                changed()
            }
        }, {
            val signInService = YouTubeSignInService.instance()
            signInService.checkAuth()
            if (AccountKeys.keyFor(signInService.selectedAccount) != account) throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            val action = when (to) {
                ContentPair.LIKE -> "like"
                ContentPair.DISLIKE -> "dislike"
                else -> "removelike"
            }
            val response = client.actionsApi.rate(action, ActionsApiHelper.getLikeActionQuery(videoId)).execute()
            response.body()?.close()
            if (!response.isSuccessful) throw ContentException(ErrorKind.UNAVAILABLE)
        })
    }

    /** The player menu's name for [requestVideo]. */
    fun rate(wanted: ContentPair, signIn: (Nothing) -> Any?, onFailure: () -> Any?) = requestVideo(wanted, signIn, onFailure)

    /**
     * PlayerTask's seek steps (kinds 0 and 2; nothing builds that task): this holder keeps no seek
     * overlay or pending scrub, the seek itself lives in SeekController, so there is nothing to
     * hide or commit.
     */
    fun hideSeekOverlay() = Unit

    fun commitSeek() = Unit

    /** Nothing is left running when the page or menu lets go of this rating. */
    fun cancelPending() {
        pending = false
        ratingListener.cancel()
        detailsLoad?.cancel()
        detailsLoad = null
    }

    private fun changed() {
        @Suppress("UNCHECKED_CAST")
        (player as? () -> Any?)?.invoke()
    }

    companion object {
        const val GUEST = "guest"

        /** The signed-in account's key, or "guest". */
        @JvmStatic
        fun accountKey(): String = AccountKeys.keyFor(YouTubeSignInService.instance().selectedAccount) ?: GUEST
    }
}

/** The player menu's name for the rating holder. */
typealias RatingController = PlayerSeekController
