/*
 * Builds the YouTube-backed content layer and exposes it through LoadState. The constructor first
 * applies the content locale. It then wires every repository in dependency order around one shared
 * MainThreadLoader, the shared guest history and the viewer provider. Public calls delegate to
 * those repositories: channel and video loads go to the media repository, search to the search
 * state's loader, and prefetches to the playback prefetcher's entry cache. Construction ends by
 * posting a startup task to the account watcher's handler, so that task runs only after every
 * field has been assigned.
 */
package dev.prilaria.tv.content.youtube

import android.content.Context
import android.os.Handler
import com.dortevo.googlecommon.common.locale.LocaleManager
import com.dortevo.mediaserviceinterfaces.ServiceManager
import com.dortevo.sharedutils.prefs.GlobalPreferences
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import common.SharedState
import dev.prilaria.tv.ActionDispatcher as BoundFunctionRef0
import dev.prilaria.tv.LambdaDispatcher as BoundFunctionRef2
import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.DispatchSupplier as ServiceLambda
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.browse.v2.BrowseService2Wrapper
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.GuestHistory
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.NamedThreadFactory
import dev.prilaria.tv.content.PrefetchEntry
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.SubscriptionDirectory
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.settings.EffectiveContentLocale
import dev.prilaria.tv.settings.LocaleNames
import app.lifecycle.backpress.ComponentFactory as LazyFactory
import retrofit2.Retrofit
import support.KeyValueFile
import support.MainThreadLoader
import tasks.StartupTask
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class YouTubeContentRepository(activity: MainActivity) : LoadState {

    /**
     * Application context, so the repository keeps no reference to the activity passed in.
     */
    val context: Context = activity.applicationContext
    /**
     * Handler on the main looper, shared by the loader, the player-data repository and the
     * prefetcher.
     */
    val handler: Handler = Handler(context.mainLooper)
    val serviceManager: ServiceManager
    /**
     * Created on the first client() call; client() casts the value to the shared Retrofit client.
     */
    val sharedClient: Lazy<Any?>

    /** DeArrow title/thumbnail overrides. */
    val deArrowService: SessionCache

    val coverCache: CoverLoader
    val imageCache: SharedState
    val accountWatcher: AccountWatcher
    val viewerProvider: ServiceLambda
    val guestHistory: GuestHistory
    val watchHistory: WatchHistoryRepository
    val playerData: PlayerDataRepository
    val channelMapper: ChannelMapper
    val viewerLoader: ViewerScopedLoader
    val mediaRepository: MediaItemRepository
    val searchRepository: SharedState
    val subscriptionsRepository: SubscriptionsRepository
    val subscriptionDirectory: SubscriptionDirectory
    val accountFeed: AccountFeedRepository
    val playlists: PlaylistsRepository
    val shelves: ShelfRepository
    val prefetcher: PlaybackPrefetcher
    /** The phone remote's lounge link, re-made by the activity from screenIdSource on restart. */
    val screenLink = ScreenLink(LoungeConstants())
    val screenIdSource = ScreenIdSource(context)

    // The names other parts of the app read the account source and the history service under.
    val accountStore: AccountSource get() = accountWatcher
    val accountState: AccountSource get() = accountWatcher
    val accounts: AccountSource get() = accountWatcher
    val ownerStore: AccountSource get() = accountWatcher
    val accountProvider: AccountSource get() = accountWatcher
    val app: Context get() = context
    val dataClient: Retrofit get() = client()
    val imageLoader: CoverLoader get() = coverCache
    val thumbnails: CoverLoader get() = coverCache
    val mediaItems: MediaItemRepository get() = mediaRepository
    val historyService: YouTubeHistoryService get() = watchHistory
    val history: YouTubeHistoryService get() = watchHistory
    val subscriptions: SubscriptionDirectory get() = subscriptionDirectory
    val avatars: SharedState get() = imageCache
    val channelRepository: ChannelMapper get() = channelMapper
    val playback: PlaybackPrefetcher get() = prefetcher
    val subscriptionFeed: SubscriptionsRepository get() = subscriptionsRepository
    val subscriptionRepository: SubscriptionsRepository get() = subscriptionsRepository
    val listingService: MediaItemRepository get() = mediaRepository
    val channelSource: MediaItemRepository get() = mediaRepository
    val taskRunner: GuestHistory get() = guestHistory
    val playlistService: PlaylistsRepository get() = playlists
    /** Playlist edits (add or remove a video, rename, create) under the names the pages use. */
    val playlistEditor by lazy { PlaylistEditor(this) }
    val playlistCreator: PlaylistEditor get() = playlistEditor
    val library: PlaylistsRepository get() = playlists
    /** The account whose watch history the player records to (null for guest history). */
    val historyAccount: ServiceLambda get() = viewerProvider
    /** Subscribe and unsubscribe requests for the current account, on the shared loader. */
    val subscriptionClient by lazy {
        ActionsRequester({ client() }, viewerProvider, RequestQueue { done, task ->
            @Suppress("UNCHECKED_CAST")
            if (task is Function0<*>) playlists.requests.perform(done, task as () -> Any?)
            else playlists.requests.fetch(done, task as (Any?) -> Any?)
        })
    }
    /** Feedback panels (get_panel) for the current account, through the same requester. */
    val feedback: ActionsRequester get() = subscriptionClient
    /** The save-to-playlist dialog's calls. */
    val actions: PlaylistActions by lazy { PlaylistActions(this) }
    /** Save states and saves or removals of playlists, for the current account, on the shared loader. */
    val playlistsRepository by lazy { PlaylistSaveStateFetcher(viewerProvider, playlists.worker, playlists.dataClient) }
    /** The post client a notification's hide (record_interactions) goes through: the one its list came from. */
    val commentsRepository: PostRequestClient get() = playlists
    /** The player resolves shown titles through the DeArrow cache. */
    val titles: SessionCache get() = deArrowService
    val titleResolver: SessionCache get() = deArrowService
    fun requestDetails(videoId: String, done: (Any?) -> Unit): LoadHandle = loadVideo(videoId, done)
    fun loadDetails(videoId: String, done: (Any?) -> Unit): LoadHandle = loadVideo(videoId, done)

    init {
        val preferences = GlobalPreferences.instance(context)

        // Apply the stored content locale, falling back to the device locale.
        val localePrefs = context.getSharedPreferences("content_locale", 0)
        // When this is null, the device locale's language tag is used instead.
        val language = LocaleNames.normalizeLanguage(localePrefs.getString("language", null))
        var region: String? = null
        val storedRegion = localePrefs.getString("region", null)
        // A stored region is kept only if its upper-cased form is a known region code. For
        // example, "at" becomes "AT" and is used if listed, while an unlisted code falls back to
        // the device country.
        if (storedRegion != null) {
            val upper = storedRegion.uppercase(Locale.ROOT)
            if (LocaleNames.regionCodes.contains(upper)) {
                region = upper
            }
        }
        val deviceLocale = Locale.getDefault()
        val contentLocale = EffectiveContentLocale(
            language ?: deviceLocale.toLanguageTag(),
            region ?: deviceLocale.country,
        )
        // Set on the shared LocaleManager before the service manager and the repositories below
        // are created.
        val localeManager = LocaleManager.instance()
        localeManager.setLanguage(contentLocale.language)
        localeManager.setCountry(contentLocale.region)

        serviceManager = YouTubeServiceManager.instance()
        val contentService = ServiceLambda(this, 1)
        val mediaItemService = ServiceLambda(this, 2)
        sharedClient = lazy(LazyFactory(27))

        // Built before coverCache, which binds to this cache's coverAtSec.
        deArrowService = SessionCache(
            ServiceLambda(this, 3),
            RepositoryLambda(this, 0),
            DeArrowDefaults,
            BoundFunctionRef2(
                2, this, YouTubeContentRepository::class.java, "deArrowBatch",
                "deArrowBatch(Ljava/util/Set;Lkotlin/jvm/functions/Function1;)V", 6,
            ),
            BoundFunctionRef1(
                1, CachePrefix, CachePrefix::class.java, "prefix",
                "prefix(Ljava/lang/String;)Ljava/lang/String;", 19,
            ),
        )
        coverCache = CoverLoader(
            context,
            ServiceLambda(this, 4),
            BoundFunctionRef1(
                1, deArrowService, SessionCache::class.java, "coverAtSec",
                "coverAtSec(Ljava/lang/String;)Ljava/lang/Double;", 20,
            ),
        )
        imageCache = SharedState(5)
        accountWatcher = AccountWatcher(
            ServiceLambda(this, 5),
            BoundFunctionRef0(
                0, preferences, GlobalPreferences::class.java, "getMediaServiceAccountData",
                "getMediaServiceAccountData()Ljava/lang/String;", 21,
            ),
        )
        viewerProvider = ServiceLambda(this, 6)
        guestHistory = GuestHistory(KeyValueFile(context, "guest_history"), guestHistoryWorker)
        // One loader is shared by every repository below, so they all deliver results through the
        // same main-thread handler and content service.
        val loader = MainThreadLoader(handler, contentService)
        watchHistory = WatchHistoryRepository(viewerProvider, loader, guestHistory, ServiceLambda(this, 7))
        playerData = PlayerDataRepository(
            handler, loader, mediaItemService, viewerProvider,
            ServiceLambda(this, 9), ServiceLambda(this, 8),
        )
        channelMapper = ChannelMapper(coverCache, viewerProvider)
        viewerLoader = ViewerScopedLoader(loader, channelMapper, viewerProvider, ServiceLambda(this, 10))
        mediaRepository = MediaItemRepository(
            context, contentService, mediaItemService, loader, channelMapper,
            coverCache, guestHistory, viewerLoader, ServiceLambda(this, 11),
        )
        // Search is a plain SharedState slot bundle. searchChannels reads second as the loader and
        // third as the channel mapper, so these slot assignments must stay in step with it.
        val search = SharedState()
        search.first = contentService
        search.second = loader
        search.third = channelMapper
        search.fourth = lazy(LazyFactory(25))
        searchRepository = search
        subscriptionsRepository = SubscriptionsRepository(contentService, viewerProvider, loader, channelMapper, guestHistory)
        // Built after subscriptionsRepository because it binds that repository's subscriptions
        // method.
        subscriptionDirectory = SubscriptionDirectory(
            BoundFunctionRef0(
                0, this, YouTubeContentRepository::class.java, "subscriptionOwner",
                "subscriptionOwner()Ldev/prilaria/tv/content/SubscriptionDirectory\$Owner;", 22,
            ),
            RepositoryLambda(this, 1),
            BoundFunctionRef2(
                2, subscriptionsRepository, SubscriptionsRepository::class.java, "subscriptions",
                "subscriptions(Ldev/prilaria/tv/content/SubscriptionDirectory\$Owner;Lkotlin/jvm/functions/Function1;)Ldev/prilaria/tv/content/Cancellable;",
                7,
            ),
        )
        subscriptionsRepository.directory = subscriptionDirectory
        accountFeed = AccountFeedRepository(viewerProvider, loader, ServiceLambda(this, 12))
        playlists = PlaylistsRepository(loader, ServiceLambda(this, 13))
        shelves = ShelfRepository(viewerProvider, loader, ServiceLambda(this, 14))
        prefetcher = PlaybackPrefetcher(
            context, handler, mediaItemService, viewerProvider,
            ServiceLambda(this, 15), loader, guestHistory, watchHistory,
        )
        // Posted rather than run inline, so the startup task runs on the watcher's handler after
        // the constructor has finished wiring every field; its AtomicBoolean starts true.
        accountWatcher.handler.post(StartupTask(AtomicBoolean(true), accountWatcher, ServiceLambda(this, 16)))
    }

    /** The account source under the field name the player's overlay actions read (after init, so it is set). */
    @JvmField
    val current: AccountSource = accountWatcher

    override fun loadChannel(channelId: String, done: ((Any?) -> Unit)?): LoadHandle {
        val repository = mediaRepository
        // Channel requests go straight to the media repository's loader; done may be null.
        return repository.loader.load(done, ChannelRequest(repository, channelId, 3))
    }

    override fun loadVideo(videoId: String, done: (Any?) -> Unit): LoadHandle {
        val repository = mediaRepository
        val scoped = repository.viewerLoader
        val request = VideoRequest(repository, videoId, 1)
        // The viewer is read once and the same value is passed to both tasks, so the load and its
        // delivery refer to the account that was current at call time.
        val viewer = scoped.currentViewer()
        return scoped.loader.execute(
            ViewerTask(done, viewer, scoped, 16),
            ViewerTask(viewer, scoped, request, 17),
        )
    }

    override fun client(): Retrofit = sharedClient.value as Retrofit

    // The library page's feeds: pages of the signed-in account's lists (the first page is browsed,
    // later ones continue its group), kept for that account; done gets the page's Result.
    fun watchLater(continuation: Any?, done: Any?): CancelFlag =
        accountFeed(continuation, done, mediaRepository.tokenProvider::video) { BrowseService2Wrapper.getGroup("VLWL") }
    fun likedVideos(continuation: Any?, done: Any?): CancelFlag =
        accountFeed(continuation, done, mediaRepository.tokenProvider::video) { BrowseService2Wrapper.getGroup("VLLL") }
    fun myPlaylists(continuation: Any?, done: Any?): CancelFlag =
        accountFeed(continuation, done, mediaRepository.tokenProvider::playlistOf) { BrowseService2Wrapper.getGroup("FElibrary") }
    fun myVideos(continuation: Any?, done: Any?): CancelFlag =
        accountFeed(continuation, done, mediaRepository.tokenProvider::video) { BrowseService2Wrapper.getMyVideos() }
    fun watchHistory(continuation: Any?, done: Any?): CancelFlag =
        accountFeed(continuation, done, mediaRepository.tokenProvider::video) { mediaRepository.contentService().getHistory() }
    /** The history page after [continuation]; [done] gets the page, or null when the load failed. */
    fun watchHistory(continuation: String?, done: (ItemPage?) -> Unit): CancelFlag =
        watchHistory(continuation as Any?, { result: Any? -> done((result as Result<*>).getOrNull() as ItemPage?) })

    private fun accountFeed(continuation: Any?, done: Any?, mapper: (MediaItem) -> Any?, request: () -> Any?): CancelFlag {
        val accountId = accountStore.currentId()
        val guard = { if (accountId == null || accountStore.currentId() != accountId) throw ContentException(ErrorKind.SIGN_IN_REQUIRED) }
        return playlists.worker.loadPage(continuation as String?, done as Function1<*, *>, mapper, accountId, guard, request)
    }

    /** Starts a speculative stream load for [video]; focus-driven loads are rate limited. */
    override fun prefetch(video: Video, mode: FocusMode?) {
        val prefetcher = this.prefetcher
        // Nothing happens without a current prefetch context. Finished entries are pruned before
        // live videos are rejected.
        val prefetchContext = prefetcher.currentContext() ?: return
        prefetcher.pruneFinished()
        if (video.isLive) return

        val cache = prefetcher.entryCache
        val key = prefetchContext.keyFor(video.id)
        val focused = mode == FocusMode.FOCUS
        @Suppress("UNCHECKED_CAST")
        val recent = cache.fourth as ArrayDeque<Long>
        // Eviction runs before the duplicate check, so only entries that survive it can block a
        // new load for this key.
        cache.evictStale()
        @Suppress("UNCHECKED_CAST")
        val entries = cache.third as LinkedHashMap<String, PrefetchEntry>
        // A key that already has an entry returns here, before the focus rate limit counts this
        // call.
        if (entries.containsKey(key)) return

        val now = ElapsedRealtimeClock2()
        if (focused) {
            // At most six focus prefetches per minute.
            while (recent.isNotEmpty()) {
                // Timestamps 60 s old or older leave the window. For example, with now at 65000, a
                // stamp at 4000 (61000 old) is removed while one at 10000 stays.
                if (now - recent.first() < 60000L) break
                recent.removeFirst()
            }
            // When six stamps remain, the call is dropped without recording one. Non-focus modes
            // skip this limit entirely.
            if (recent.size >= 6) return
            recent.addLast(now)
        }
        for (entry in entries.values.toList()) {
            // Idle speculative loads are cancelled before the new one starts: only entries with no
            // result, marked speculative and with no waiters. Loads someone waits on, and finished
            // ones, are kept.
            if (entry.result == null && entry.speculative && entry.waiters.isEmpty()) {
                entry.cancel()
            }
        }
        // Registered under its key before starting, so a repeated call for the same video returns
        // at the duplicate check.
        val entry = PrefetchEntry(cache, key, true)
        entries[key] = entry
        // The lower-cased mode name becomes the trace reason; for example, FOCUS gives "prefetch
        // focus".
        val reason = mode!!.name.lowercase(Locale.ROOT)
        prefetcher.start(video, prefetchContext, entry, "prefetch " + reason)
    }

    override fun searchChannels(query: String, after: String?, done: (Any?) -> Unit): LoadHandle {
        val repository = searchRepository
        // Pages through search results from the after cursor, which is null for the first page,
        // mapping each item's channel with the channel mapper.
        return (repository.second as MainThreadLoader).loadPage(
            after,
            done,
            BoundFunctionRef1(
                1, repository.third as ChannelMapper, ChannelMapper::class.java, "channelOf",
                "channelOf(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Channel;", 16,
            ),
            null,
            null,
            SearchRequest(repository, query, 1),
        )
    }

    companion object {
        private const val DEARROW_THREADS = 2

        // A single worker keeps guest-history writes in order.
        @JvmField
        val guestHistoryWorker: ExecutorService =
            Executors.newSingleThreadExecutor(NamedThreadFactory("history", AtomicInteger()))

        // Small bounded pool for DeArrow lookups.
        @JvmField
        val deArrowWorkers: ExecutorService = RepositoryLambda.deArrowWorkers
    }
}

/** What the repository's loads hand back to cancel them. */
typealias LoadHandle = dev.prilaria.tv.content.CancelableJob
