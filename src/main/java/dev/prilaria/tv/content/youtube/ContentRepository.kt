/*
 * Wraps YouTube content calls for the rest of the app. Metadata reads run while holding the
 * sign-in service singleton's lock, and are checked against an expected account key or against no
 * selected account. JSON POSTs go through the OkHttp client taken from the injected Retrofit
 * instance. Paging sources are built by the pager factory from one account key read up front, so
 * that key is shared by the page loader, the account-scoped call and the factory.
 */
package dev.prilaria.tv.content.youtube

import android.content.Context
import android.os.SystemClock
import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.mediaserviceinterfaces.ContentService
import com.dortevo.mediaserviceinterfaces.MediaItemService
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.DispatchSupplier as Provider
import dev.prilaria.tv.browse.BrowseTask
import dev.prilaria.tv.content.ContentDispatchers
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.RemoteContent
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import paging.ContentPagerFactory
import retrofit2.Retrofit
import support.LazyInitializer
import java.io.Reader

/**
 * YouTube-backed content access through DorteVo's `youtube-api` services, plus raw JSON POSTs
 * over the shared OkHttp client.
 */
class ContentRepository(
    val context: Context,
    val authProvider: Provider,
    val mediaServiceProvider: Provider,
    val pagerFactory: ContentPagerFactory,
    val tokenProvider: SignInServiceProvider,
    val networkHelper: ContentNetworkHelper,
    val contentRepository: ContentDispatchers,
    val cacheProvider: ContentCacheProvider,
    val httpClientProvider: Provider
) {
    companion object {
        @JvmField
        val CHANNEL_ID_REGEX = Regex("UC[A-Za-z0-9_-]{22}")

        /** The channel id pattern under the name the media tasks read. */
        val channelIdPattern get() = CHANNEL_ID_REGEX

        /** Slow-call threshold in milliseconds. */
        private const val MAIN_THREAD_BUDGET_MS = 250L
    }

    /**
     * Each lazy property runs its initializer once, on the first read of value, and then keeps the
     * result.
     */
    val defaultApi = lazy(LazyInitializer(13))
    val extraApi = lazy(LazyInitializer(14))
    /**
     * This initializer receives this repository, so whatever it builds can call back into it once
     * first read.
     */
    val boundApi = lazy(ContentRepositoryInitializer(this, 1))
    /** The home feed's pager (boundApi) under the name the cached home loader reads. */
    @Suppress("UNCHECKED_CAST")
    internal val lazyPlaylistApi: Lazy<RecommendedFeed> get() = boundApi as Lazy<RecommendedFeed>

    /**
     * [MediaItemService.getMetadata] run under the sign-in service's lock. With an expected account
     * key the selected account must match it before and after `checkAuth`; without one, no account
     * may be selected.
     */
    @Throws(ContentException::class)
    fun fetchMetadata(loadScope: LoadScope?, videoId: String, expectedActiveAccountKey: String?): MediaItemMetadata {
        // A non-null key selects the signed-in path, which must match that account. Null selects
        // the signed-out path, which refuses to run while any account is selected.
        val metadata: MediaItemMetadata? = if (expectedActiveAccountKey != null) {
            val callKind = CallKind.METADATA
            val service = YouTubeSignInService.instance()
            // t0 is taken before entering the lock, so the budget check below also counts time
            // spent waiting for it.
            val t0 = SystemClock.elapsedRealtime()
            // Locking the singleton keeps the account checks, checkAuth and getMetadata together
            // relative to other code that locks the same instance, so the account cannot be
            // switched between the check and the fetch.
            synchronized(service) {
                loadScope?.checkActive()
                SystemClock.elapsedRealtime()
                // A mismatch here aborts with SIGN_IN_REQUIRED before checkAuth or any metadata
                // request runs.
                if (AccountKeys.keyFor(service.selectedAccount) != expectedActiveAccountKey) {
                    throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                }
                service.checkAuth()
                // The selected account is read again after checkAuth rather than reused. A key
                // that no longer matches also ends in SIGN_IN_REQUIRED.
                if (AccountKeys.keyFor(service.selectedAccount) != expectedActiveAccountKey) {
                    throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                }
                loadScope?.checkActive()
                SystemClock.elapsedRealtime()
                try {
                    (mediaServiceProvider.get() as MediaItemService).getMetadata(videoId)
                } finally {
                    // Runs in finally, so it is measured even when getMetadata throws. Example:
                    // 180 ms since t0 plus 100 ms waitedMs is 280 ms, over the 250 ms budget. With
                    // no scope, waitedMs counts as 0.
                    if (SystemClock.elapsedRealtime() - t0 + (loadScope?.waitedMs ?: 0L) > MAIN_THREAD_BUDGET_MS) {
                        callKind.toString()
                    }
                }
            }
        } else {
            val service = YouTubeSignInService.instance()
            synchronized(service) {
                // The signed-out path requires a non-null loadScope; a null one throws
                // NullPointerException here.
                loadScope!!.checkActive()
                // Any selected account makes an anonymous read unavailable, which is reported as
                // UNAVAILABLE rather than SIGN_IN_REQUIRED.
                if (service.selectedAccount != null) {
                    throw ContentException(ErrorKind.UNAVAILABLE)
                }
                service.checkAuth()
                loadScope.checkActive()
                (mediaServiceProvider.get() as MediaItemService).getMetadata(videoId)
            }
        }
        // A null result from either branch becomes UNAVAILABLE, so callers never receive null.
        return metadata ?: throw ContentException(ErrorKind.UNAVAILABLE)
    }

    /**
     * JSON POST over the injected OkHttp client. [block] receives the reader of a successful
     * response; anything else becomes [ErrorKind.UNAVAILABLE].
     */
    @Throws(ContentException::class)
    fun <T> rawPostJson(url: String, json: String, skipAuth: Boolean, block: (Reader) -> T): T {
        // The body is the given string sent as-is with an application/json media type. The JSON is
        // not checked here.
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // Reuses the call factory of the Retrofit instance from httpClientProvider. A provider
        // value that is not Retrofit, or a factory that is not OkHttpClient, fails the cast with
        // ClassCastException.
        val client = (httpClientProvider.get() as Retrofit).callFactory() as OkHttpClient
        val call = client.newCall(request)
        // Applied to the call's own request object before the call executes.
        if (skipAuth) {
            RetrofitOkHttpHelper.addAuthSkip(call.request())
        }
        // IOExceptions from execute propagate unchanged. A non-2xx status or a missing body
        // becomes UNAVAILABLE, and use closes the response on every path.
        call.execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) {
                throw ContentException(ErrorKind.UNAVAILABLE)
            }
            // The reader is closed once block returns, so block must finish reading before then
            // and must not keep the reader.
            return body.charStream().use { reader -> block(reader) }
        }
    }

    /**
     * The account key is read once and handed to the loader, the call and the factory, so every
     * page of this source uses the same key. The cast allows null.
     */
    fun createPagingSource(key: String?, limit: BrowseTask, filter: (() -> Any?)?): FeedItemProvider {
        val accountKey = tokenProvider.authKey.get() as String?
        val pageLoader = com.dortevo.youtubeapi.app.potokennp2.misc.b_2(this, accountKey)
        val pageCall = AccountScopedCall(this, accountKey, 2)
        return pagerFactory.create(key, limit, pageLoader, accountKey, pageCall, filter)
    }

    /**
     * Each item of the source passes through an ItemTransform whose mapper is bound to this
     * repository.
     */
    // The names the media tasks call these by.
    val loader: ContentPagerFactory get() = pagerFactory
    val viewerLoader: ContentCacheProvider get() = cacheProvider
    val requests: LoaderRequests get() = LoaderRequests(pagerFactory)
    val mapper: SignInServiceProvider get() = tokenProvider
    val videoMapper: SignInServiceProvider get() = tokenProvider
    /** The shared loader under the name the channel page loads call it by. */
    val pages: ContentPagerFactory get() = pagerFactory
    /** The channel browser (kind 14) and the browse API holder (kind 13) the tasks load through. */
    val browseApiHolder: ChannelBrowser get() = extraApi.value as ChannelBrowser
    val playlistApiHolder: BrowseApiHolder get() = defaultApi.value as BrowseApiHolder
    /** The suggestion cursors and owner checks (the viewer-scoped loader). */
    val suggestionState: ViewerScopedLoader get() = cacheProvider
    /** The image registry the metadata loads record channel avatars in. */
    val cache: ContentNetworkHelper get() = networkHelper
    fun auth(): Any? = authProvider.get()
    fun contentService(): ContentService = authProvider.get() as ContentService
    fun <T> postJsonRequest(url: String, json: String, skipAuth: Boolean, block: (Reader) -> T): T = rawPostJson(url, json, skipAuth, block)
    fun <T> browse(url: String, json: String, skipAuth: Boolean, block: (Reader) -> T): T = rawPostJson(url, json, skipAuth, block)

    /**
     * Loads a feed page: [request]'s first page (an ItemPage as is, the videos of its titled
     * shelves, or media groups mapped to videos) or the group behind [continuation], kept for the
     * current account.
     */
    fun createFeed(continuation: String?, done: (Any?) -> Any?, request: () -> Any?): CancelFlag {
        val scope = tokenProvider.authProvider() as String?
        return pagerFactory.runAsync(done) {
            val first = if (continuation == null) request().let { (it as? Observable<*>)?.blockingFirst() ?: it } else null
            val shelves = (first as? List<*>).orEmpty().filterIsInstance<RemoteContent>()
            first as? ItemPage
                ?: shelves.takeIf { it.isNotEmpty() }?.let { ItemPage(it.flatMap { shelf -> shelf.source.items }, it.last().source.continuationToken) }
                ?: pagerFactory.loadGroupFromSession(continuation, tokenProvider::video, scope, false) { groupsOf(first) }
        }
    }

    fun createPagedSource(source: ContentObservable): MappedObservable =
        MappedObservable(source, ItemTransform(19, ContentRepositoryMapper(this, 0)), 0)
}

/** The media repository: ContentRepository under the name its tasks use. */
typealias MediaItemRepository = ContentRepository

// The parts the content repository hands in, under the names this repository takes them by.
typealias SignInServiceProvider = ChannelMapper
typealias ContentNetworkHelper = CoverLoader
typealias ContentCacheProvider = ViewerScopedLoader

/** The account check a paging source runs first: ContentTask's mode 2 (the current key must equal the one read). */
typealias AccountScopedCall = ContentTask

/** What a paging source hands back to cancel its load. */
typealias FeedItemProvider = CancelFlag
