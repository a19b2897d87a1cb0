/* Names other areas build browse classes by, joined to the class that does the work. */
package dev.prilaria.tv.browse

/** The save-to-playlist membership result (DispatchedAction kind 12): DetailsCallback kind 0. */
typealias ContentInfo = DetailsCallback

/** The channel page's tab binder (BranchLambda kind 8): the hub whose bindMenuHandlers wires a tab's cards. */
typealias FeedBinder = BrowsePresenter

/** A channel's playlist tab: the thumbnail adapter's playlist kind. */
typealias PlaylistCardAdapter = ThumbnailCardAdapter

/** A channel's video tab, built like the channel page's own feed (VideoGridAdapter): a playable video grid. */
fun ThumbnailCardAdapter(thumbnails: dev.prilaria.tv.content.youtube.ImageLoader): VideoGridAdapter2 =
    VideoGridAdapter2(thumbnails)
