/*
 * Builds one of two shell pages, picked by constructor: a device sign-in page showing a code, a QR
 * code and a retry button, or a home page of category tabs over video feeds. Both modes reuse the
 * same untyped fields for unrelated objects, so each field's type depends on mode and every access
 * casts. In sign-in mode inflateView calls startSignIn, whose SignInResultHandler instances write
 * the code and result back into the page. In home mode inflateView wires the feeds, filters, a
 * cached first page and an account listener, which onReset cancels and refreshes.
 */
package dev.prilaria.tv.account

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dortevo.mediaserviceinterfaces.SignInService
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.DispatchLambda2
import dev.prilaria.tv.R
import dev.prilaria.tv.ActionLambda2 as ResultLambda
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.browse.BrowseFeed
import dev.prilaria.tv.browse.Canceller
import dev.prilaria.tv.browse.FeedGridController
import dev.prilaria.tv.browse.TabFeedController
import dev.prilaria.tv.browse.ThumbnailCardAdapter
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.browse.VideoFilter
import dev.prilaria.tv.browse.VideoGridAdapter
import dev.prilaria.tv.content.CancelAction
import dev.prilaria.tv.content.ContentCategory
import dev.prilaria.tv.content.HomeTabsRepository
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.VideoListReporter
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.settings.EffectiveContentLocale
import dev.prilaria.tv.settings.HomeSection
import dev.prilaria.tv.settings.LocaleNames
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.QrCodeView
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TabBar
import lambdas.BranchLambda
import relay.CompletionHandler
import shared.ConsumerAdapter
import app.dispatch.TaggedHolder
import app.util2.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import dev.prilaria.tv.browse.progressStore
import state.attachProgress

// Mode 0 is the sign-in page, mode 1 the home page.
class SignInPage : ShellPage {

    /**
     * Sign-in mode starts animators as an empty list so stopAnimations can iterate it before any
     * fade exists.
     */
    constructor(accounts: AccountSource, after: () -> Unit) : super() {
        mode = 0
        dataSource = accounts
        actions = after
        animators = emptyList<ValueAnimator>()
    }

    /**
     * Home mode stores the current account id in animators, or null when signed out, for matching
     * the cached first page's owner.
     */
    constructor(source: YouTubeContentRepository, menus: VideoActionMenus) : super() {
        mode = 1
        dataSource = source
        actions = menus
        animators = source.accountStore.currentAccount()?.id
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        when (mode) {
            1 -> {}
            else -> {
                // The sign-in views go into the generic fields, and a sign-in request starts
                // before the view is returned.
                val view = inflater.inflate(R.layout.page_sign_in, parent, false)
                codeView = view.findViewById<TextView>(R.id.code)
                qrView = view.findViewById<QrCodeView>(R.id.qr)
                qrFrame = view.findViewById<View>(R.id.qr_frame)
                statusView = view.findViewById<TextView>(R.id.status)
                retryView = view.findViewById<View>(R.id.retry)
                // The scale listener wraps the existing focus listener, so both effects run on
                // focus changes.
                FadeInterpolator.enableFocusEffects((retryView as View))
                (retryView as View).setOnFocusChangeListener(ScaleFocusListener((retryView as View).getOnFocusChangeListener(), 1.04f))
                (retryView as View).setOnClickListener(ClickAction(0, this))
                startSignIn()
                return view
            }
        }
        val source = dataSource as YouTubeContentRepository
        val menus = actions as VideoActionMenus
        val view = inflater.inflate(R.layout.page_home, parent, false)
        val context = view.context
        // A stored region is kept only if its upper-cased form is a known ISO country code;
        // otherwise the system locale's country is used, as the system language tag is when no
        // language is stored.
        val prefs = context.getSharedPreferences("content_locale", Context.MODE_PRIVATE)
        val language = LocaleNames.normalizeTag(prefs.getString("language", null))
        val region = prefs.getString("region", null)
            ?.uppercase(Locale.ROOT)
            ?.takeIf { it in LocaleNames.isoCountryCodes }
        val systemLocale = Locale.getDefault()
        val contentLocale = EffectiveContentLocale(
            language ?: systemLocale.toLanguageTag(),
            region ?: systemLocale.country,
        )
        // In home mode recommendationsCache holds the reporter whose preferences hold the cached
        // first page, tagged with this locale.
        recommendationsCache = VideoListReporter(
            TaggedHolder(context, "home_recommendations"),
            contentLocale,
        )
        val appearance = TaggedHolder(context, "appearance")
        // Only enabled tabs are kept, in repository order; this list drives both feeds and titles,
        // so they stay index-aligned.
        val resolved = HomeTabsRepository(appearance).getTabItems()
            .mapNotNull { if (it.shown) it.tab else null }
        val feeds = ArrayList<BrowseFeed>(resolved.size)
        for (categoryKey in resolved) {
            if (categoryKey == ContentCategory.PODCASTS) {
                val adapter = ThumbnailCardAdapter(source.coverCache, 1)
                menus.bindSectionHandler(adapter)
                feeds.add(BrowseFeed(adapter, pageLoader = DispatchLambda2(5, this)))
                continue
            }
            // Only the recommended grid is flagged needsRefresh and remembered in qrView for the
            // filtering and caching below.
            val emptyRes = if (categoryKey == ContentCategory.LIVE) R.string.feed_live_empty else R.string.feed_empty
            val gridAdapter = VideoGridAdapter(source.coverCache)
            gridAdapter.needsRefresh = categoryKey == ContentCategory.RECOMMENDED
            val feed = BrowseFeed(gridAdapter, emptyRes, pageLoader = ActionLambda(3, this, categoryKey))
            menus.bindMenuHandlers(gridAdapter, false, BranchLambda(13, this, feed))
            if (categoryKey == ContentCategory.RECOMMENDED) {
                qrView = feed
            }
            feeds.add(feed)
        }
        val hidden = dev.prilaria.tv.settings.enabledAppearanceFlags(context)
        val hideWatched = hidden.contains(HomeSection.WATCHED)
        val hideShorts = hidden.contains(HomeSection.SHORTS)
        val recommendedFeed = qrView as BrowseFeed?
        if (recommendedFeed != null) {
            if (hideWatched || hideShorts) {
                val filter = VideoFilter(hideShorts, hideWatched, this)
                // An existing filter that is a different object is cleared before the new one is
                // assigned.
                if (filter !== recommendedFeed.filter) {
                    recommendedFeed.clearItems()
                }
                recommendedFeed.filter = filter as (Any?) -> Any?
            }
            // The cache is read only when watched videos are shown, and used only if its owner
            // equals the account id (or "guest" when signed out) and its locale matches; at most
            // 24 lines are decoded. A page cached for account A is therefore ignored after
            // switching to B.
            if (!hideWatched) {
                val pager = recommendedFeed.pager
                val cacheOwner = recommendationsCache as VideoListReporter
                val currentAccount = animators as String?
                val cachePrefs = cacheOwner.sender.target as SharedPreferences
                val cached = if (cachePrefs.getString("owner", null) == (currentAccount ?: "guest") &&
                    cachePrefs.getString("locale", null) == cacheOwner.locale) {
                    cachePrefs.getString("first_page", null).orEmpty().lineSequence()
                        .map(cacheOwner::decode).take(24).toList()
                } else {
                    emptyList()
                }
                // The pager must still be idle; an empty or mismatched cache leaves it untouched.
                check(pager.state.status == LoadState2.IDLE)
                if (cached.isNotEmpty()) {
                    pager.keepItems = true
                    pager.publish(ItemsState(cached, LoadState2.IDLE, null))
                }
            }
        }
        val content = view.findViewById<FocusScope>(R.id.content)
        content.entry = FocusEntry.CUSTOM
        // The grid controller, kept in qrFrame, supplies the focus fallback for the content area.
        qrFrame = FeedGridController(view)
        content.fallback = ((qrFrame as FeedGridController))::entry
        val tabs = view.findViewById<TabBar>(R.id.tabs)
        val titles = ArrayList<String>(resolved.size)
        for (categoryKey in resolved) {
            titles.add(context.getString(Utils.categoryTitleRes(categoryKey)))
        }
        // The tab controller, kept in retryView, pairs titles and feeds by position.
        val controller = TabFeedController(tabs, (qrFrame as FeedGridController), titles, feeds)
        retryView = controller
        controller.selectFirstTab()
        // The progress handle, kept in statusView, exists only when watched videos are hidden and
        // a recommended feed exists.
        if (hideWatched && qrView != null) {
            statusView = menus.progressStore.attachProgress(DispatchLambda(3, this))
        }
        // The account listener handle is kept in codeView; onReset cancels and clears it.
        codeView = source.accountStore.addListener(SwitchTask(9, this, feeds))
        return view
    }

    override val focusTarget: View?
        get() {
        when (mode) {
            1 -> {
                return (qrFrame as FeedGridController).findRestoreFocusView() ?: super.focusTarget
            }
            else -> return super.focusTarget
        }
    }

    override fun createFallbackView(): View? {
        when (mode) {
            1 -> {
                return (retryView as TabFeedController).getFocusTarget()
            }
            else -> {
                val view = retryView as View
                // The retry button serves as fallback only while visible, which happens after a
                // failed sign-in.
                return if (view.getVisibility() == View.VISIBLE) view else null
            }
        }
    }

    override fun handlesBack(): Boolean = when (mode) {
        1 -> (retryView as TabFeedController).focusTabFromParent()
        else -> super.handlesBack()
    }

    override fun onReset() {
        when (mode) {
            1 -> run {
                (codeView as Canceller?)?.cancel()
                (statusView as dev.prilaria.tv.content.CancelableJob?)?.cancel()
                codeView = null
                (retryView as TabFeedController).refreshFeeds()
            }
            else -> {
                // Sign-in reset stops the fades and cancels the pending request.
                stopAnimations()
                (recommendationsCache as CancelAction?)?.cancel()
                recommendationsCache = null
            }
        }
    }

    fun startSignIn() {
        // Cancelling the previous fades and request first keeps a retry from leaving two active
        // requests updating the page.
        stopAnimations()
        (recommendationsCache as CancelAction?)?.cancel()
        // Focus is parked before the retry button is hidden, then code and QR return to
        // placeholders.
        parkFocus()
        (retryView as View).setVisibility(View.GONE)
        (statusView as TextView).setText(R.string.sign_in_waiting)
        (codeView as TextView).setText("—— ——")
        (qrView as QrCodeView).code = null
        // The fades are stored so stopAnimations can cancel them once a code or result arrives.
        animators = listOf(FadeInterpolator.fadeAnimator((codeView as TextView)), FadeInterpolator.fadeAnimator((qrFrame as View)))
        val accounts = dataSource as AccountSource
        val onCode = SignInResultHandler(this, 0)
        val onResult = SignInResultHandler(this, 1)
        accounts.pendingCount.incrementAndGet()
        accounts.changeVersion.incrementAndGet()
        // One active flag is shared by the result, completion and cancel objects.
        val active = AtomicBoolean(true)
        val observable = (accounts.accountService.get() as SignInService).signInObserve()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // The first consumer forwards each user code to the mode-0 handler; the other two route to
        // the mode-1 handler.
        val observer = LambdaObserver(
            ConsumerAdapter(17, DispatchLambda(8, onCode)),
            ConsumerAdapter(18, ResultLambda(onResult, active, accounts, 9)),
            CompletionHandler(onResult, active, accounts, 3),
            Functions.emptyConsumer(),
        )
        observable.subscribe(observer)
        // The next startSignIn, onReset and a received result all act on this handle.
        recommendationsCache = CancelAction(observer, active, accounts, 3)
    }

    fun stopAnimations() {
        // The cast requires animators to be a list; after cancelling, both views return to full
        // opacity so a stopped fade never leaves them dimmed.
        val iterator = (animators as List<ValueAnimator>).iterator()
        while (iterator.hasNext()) {
            iterator.next().cancel()
        }
        animators = emptyList<ValueAnimator>()
        (codeView as TextView?)?.setAlpha(1.0f)
        (qrFrame as View?)?.setAlpha(1.0f)
    }

    /**
     * In home mode these hold: reporter, account listener handle, progress handle, recommended
     * feed, grid controller, tab controller and account id.
     */
    var recommendationsCache: Any? = null
    var codeView: Any? = null
    var statusView: Any? = null
    var qrView: Any? = null
    var qrFrame: Any? = null
    var retryView: Any? = null
    var animators: Any? = null
    /**
     * Fixed by the constructor: mode 0 with an AccountSource and completion action, mode 1 with a
     * content repository and video menus.
     */
    val mode: Int
    val dataSource: Any
    val actions: Any

    // The home page's slots under the names its feed callbacks read them by.
    val panel: FeedGridController get() = qrFrame as FeedGridController
    val currentFeed: BrowseFeed? get() = panel.currentFeed
    val accountId: String? get() = animators as String?
    val repository: Any get() = dataSource
}

/** The home page (the page's second form) under the name some callers use. */
typealias HomePage = SignInPage
