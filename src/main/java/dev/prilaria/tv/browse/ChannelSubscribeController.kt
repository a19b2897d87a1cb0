/*
 * Keeps the subscribe button state for one channel in step with the signed-in account.
 * Construction registers two listeners, one on the action menus and one on the account store, and
 * `release` cancels both through their `Canceller` handles. `refresh` and `subscribeChannel` both
 * read the repository's account store: the first answers from the cached subscription list or
 * starts a load, and the second enqueues a toggle request. Every state change goes through
 * `updateState`, which records the state and notifies `onStateChange`. The `generation` counter is
 * bumped on each account switch and is captured by the request callbacks.
 */
package dev.prilaria.tv.browse

import app.lifecycle.backpress.ComponentFactory as ClickSignIn
import app.lifecycle.backpress.TaskDispatcher
import dev.prilaria.tv.DispatchLambda2
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.FlagCancelJob
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.youtube.ElapsedRealtimeSource
import dev.prilaria.tv.content.youtube.FollowToggleAction
import dev.prilaria.tv.content.youtube.SubscriptionTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import lambdas.BranchLambda
import app.dispatch.DispatchTask
import dev.prilaria.tv.content.youtube.*

/**
 * Subscribe / unsubscribe state for a single channel page. Tracks the signed-in account so that an
 * account change drops stale subscription state and request results.
 */
class ChannelSubscribeController(
    val source: LoadState,
    val actions: VideoActionMenus,
    val channel: Channel,
    val onStateChange: (SubscriptionState) -> Any?
) {
    /**
     * Tri-state status for the channel: null means unknown, which happens before the first answer
     * and right after an account switch.
     */
    var subscribed: Boolean? = null
    /**
     * Holds the id of the account seen on the last `refresh`, or null when signed out; it is
     * compared against the current account id to detect a switch.
     */
    var lastChannelId: String? = null
    var pendingRequest: CancelableJob? = null
    /**
     * Set to true while a subscribe or unsubscribe request is in flight; `withSubscription`
     * ignores presses while it is set.
     */
    var refreshing = false
    /**
     * Incremented on every account switch; `subscribeChannel` and `UnsubscribeRequest` capture the
     * value current when they start.
     */
    var generation = 0
    /**
     * Once set, `updateState` still records states but no longer calls `onStateChange`.
     */
    var released = false
    val actionsSubscription: Canceller
    val channelSubscription: Canceller

    var state: SubscriptionState = SubscriptionState.SIGNED_OUT

    /**
     * Last state that was neither LOADING nor UPDATING.
     */
    var stableState: SubscriptionState? = null

    init {
        // The cast throws if `source` is not a `YouTubeContentRepository`; the same cast is
        // repeated in every method.
        val account = (source as YouTubeContentRepository).accountStore
        lastChannelId = account.currentAccount()?.id
        val actionListener = DispatchLambda2(6, this)
        actions.pendingActions.add(actionListener)
        actionsSubscription = Canceller(1, actions, actionListener)
        // `addListener` returns the handle that `release` cancels.
        channelSubscription = account.addListener(TaskDispatcher(8, this)::invoke)
    }

    /** Reloads the subscription status, resetting it first when the signed-in account changed. */
    fun refresh() {
        // Any earlier lookup is cancelled first, so only the newest request can deliver a status.
        pendingRequest?.cancel()
        pendingRequest = null
        val repository = source as YouTubeContentRepository
        val accountId = repository.accountStore.currentAccount()?.id
        // On an account switch, the old status and in-flight flag are dropped and `generation`
        // moves on. Example: generation 3 becomes 4, so work started under generation 3 carries a
        // value that no longer matches.
        if (lastChannelId != accountId) {
            lastChannelId = accountId
            generation++
            refreshing = false
            subscribed = null
        }
        // When signed out, no lookup is made and the state settles at SIGNED_OUT.
        if (accountId == null) {
            updateState(SubscriptionState.SIGNED_OUT)
            return
        }
        updateState(SubscriptionState.LOADING)
        val channelId = channel.id
        val callback = BranchLambda(17, this, accountId)
        val subscriptions = repository.subscriptions
        val cached = subscriptions.cached
        // Answer from the cached subscription list while it is fresh and belongs to the current owner.
        pendingRequest = if (cached != null && cached.owner == subscriptions.currentOwner() &&
            ElapsedRealtimeSource.CLOCK() < cached.expiresAt
        ) {
            // Cached path: the task is posted to the main thread, and `pendingRequest` becomes a
            // `FlagCancelJob` over the same `cancelled` object handed to the `DispatchTask`.
            val task = CachedStatusTask(subscriptions, cached, callback, channelId, 1)
            val cancelled = kotlin.jvm.internal.Ref.BooleanRef()
            subscriptions.mainThread(DispatchTask(19, cancelled, task))
            FlagCancelJob(cancelled, 0)
        } else {
            // Uncached path: the job returned by `load` is kept, so a later `refresh` or `release`
            // can cancel it.
            subscriptions.load(BranchLambda(22, callback, channelId))
        }
    }

    /**
     * Stops callbacks and cancels the pending lookup and both listeners; the controller is not
     * reused afterwards.
     */
    fun release() {
        released = true
        pendingRequest?.cancel()
        pendingRequest = null
        actionsSubscription.cancel()
        channelSubscription.cancel()
    }

    fun subscriptionState(): SubscriptionState = when (subscribed) {
        true -> SubscriptionState.SUBSCRIBED
        false -> SubscriptionState.NOT_SUBSCRIBED
        null -> SubscriptionState.UNKNOWN
    }

    fun updateState(newState: SubscriptionState) {
        state = newState
        // Transient states are kept out of `stableState`, so it always holds a settled result.
        if (newState != SubscriptionState.LOADING && newState != SubscriptionState.UPDATING) {
            stableState = newState
        }
        if (!released) {
            onStateChange(newState)
        }
    }

    /**
     * Handles a press of the subscribe button: asks to sign in, subscribes, or asks to confirm
     * unsubscribing. Loads the status first when it is not known yet.
     */
    fun withSubscription(
        onSignIn: (Any?) -> Any?,
        onDone: (Any?) -> Any?,
        onConfirmUnsubscribe: (Any?) -> Any?
    ) {
        // Presses are ignored while a lookup or a toggle is running.
        if (pendingRequest != null || refreshing) return
        if ((source as YouTubeContentRepository).accountStore.currentAccount() == null) {
            onSignIn(ClickSignIn(8))
            return
        }
        val current = subscribed
        if (current != null) {
            // Unsubscribing goes through a confirmation carrying the current `generation`, whereas
            // subscribing is sent directly.
            if (current) onConfirmUnsubscribe(UnsubscribeRequest(this, generation, onDone))
            else subscribeChannel(true, onDone)
        } else {
            // When the status is unknown, the press only triggers a lookup, and the user must
            // press again to act.
            refresh()
        }
    }

    // The names the result callbacks use for the members above.
    /** [withSubscription] as the channel menu's subscribe row runs it. */
    fun showSheet(onSignIn: (Any?) -> Any?, onDone: (Any?) -> Any?, onConfirmUnsubscribe: (Any?) -> Any?) =
        withSubscription(onSignIn, onDone, onConfirmUnsubscribe)

    val repository: LoadState
        get() = source

    fun applyState(newState: SubscriptionState) = updateState(newState)

    fun buildState(): SubscriptionState = subscriptionState()

    /** Hands the current state to onStateChange again, once the page's first feed has loaded. */
    fun gateFirst() {
        if (!released) onStateChange(state)
    }

    /** Sends a subscribe or unsubscribe request for the channel. */
    fun subscribeChannel(subscribe: Boolean, onResult: (Any?) -> Any?) {
        val repository = source as YouTubeContentRepository
        // Returns silently when signed out, without changing state.
        val account = repository.accountStore.currentAccount() ?: return
        val accountId = account.id
        // Captured before the request so the result handler is tied to the generation current at
        // send time.
        val generation = generation
        refreshing = true
        updateState(SubscriptionState.UPDATING)
        val channelId = channel.id
        val resultHandler = ChannelLoadCallback(this, generation, accountId, subscribe, onResult)
        val session = repository.accountProvider.get()
        val sessionId = session?.id
        // An `Owner` is built only when there is a session and its id is non-null; otherwise null
        // is passed.
        val owner = if (session != null && sessionId != null) Owner(sessionId, session.revision) else null
        val client = repository.subscriptionClient
        val action = FollowToggleAction(owner, repository, channelId, subscribe, resultHandler)
        val token = client.authToken()
        // `pendingRequest` is not set here; the `refreshing` flag alone blocks further presses
        // until the handler runs.
        client.executor.enqueue(action, SubscriptionTask(token, channelId, subscribe, client))
    }
}
