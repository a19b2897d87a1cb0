/* Names the root callbacks (ActionLambda2, DispatchLambda2) call on browse classes, joined to their existing members. */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.Video

// DispatchLambda2 kind 6 (a channel was subscribed or unsubscribed somewhere): the pending lookup,
// the subscribed flag, a toggle in flight (whose own result redraws), and the redraw.
var ChannelSubscribeController.pendingJob: CancelableJob?
    get() = pendingRequest
    set(value) { pendingRequest = value }
var ChannelSubscribeController.allowDelay: Boolean?
    get() = subscribed
    set(value) { subscribed = value }
val ChannelSubscribeController.paused: Boolean get() = refreshing
fun ChannelSubscribeController.render(state: SubscriptionState) = updateState(state)
fun ChannelSubscribeController.currentState(): SubscriptionState = subscriptionState()

// DispatchLambda2 kind 7 (the detail page's ratings observer): a status move of the page's video
// goes to the action menus.
val VideoDetailPage.listener: VideoActionMenus get() = actions
val VideoDetailPage.section: Video get() = video
fun BrowsePresenter.onMove(videoId: String, from: ContentPair, to: ContentPair) = notifyVideoMoved(videoId, from, to)

// ActionLambda2 kind 3 and DispatchLambda2 kind 4 (a channel page's feed): the channel id the tabs
// load for, the page as the loader of those tabs (BranchLambda kind 8 builds the feeds), the feed
// on screen, the header refresh once the id is known, and the shared channel lookups.
val ChannelPage.handle: String get() = channelId
val ChannelPage.loader: ChannelPage get() = this
val ChannelPage.feedLoader: ChannelPage get() = this
fun ChannelPage.load(channelId: String, done: (Any?) -> Any?): CancelableJob = repository.loadChannel(channelId) { done(it) }
val ChannelPage.feedState: BrowseFeed get() = panel.currentFeed as BrowseFeed
fun ChannelPage.refresh() = updateFocusable()
val ChannelPage.cache: ChannelLookups get() = ChannelLookups.of(repository)
