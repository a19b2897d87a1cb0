/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.search

import app.PrefsStore
import dev.prilaria.tv.browse.BrowseFeed
import dev.prilaria.tv.browse.TabFeedController

// Names that ActionDispatcher (case 5) uses for SearchHistory's store.
val SearchHistory.host: PrefsStore get() = store

/*
 * The search filter callback's names on the results page (PlayerCallbackAdapter kind 11).
 */
/** The video results feed, whose empty-state texts follow the filter. */
val SearchPage2.emptyState: BrowseFeed
    get() = feed

/** The tabbed results; null when the search is scoped to a channel. */
val SearchPage2.resultsGrid: TabFeedController?
    get() = tabFeed
