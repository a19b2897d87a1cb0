/*
 * The search filter callback's names on the results page (PlayerCallbackAdapter kind 11).
 */
package dev.prilaria.tv.search

import dev.prilaria.tv.browse.BrowseFeed
import dev.prilaria.tv.browse.TabFeedController

/** The video results feed, whose empty-state texts follow the filter. */
val SearchPage2.emptyState: BrowseFeed
    get() = feed

/** The tabbed results; null when the search is scoped to a channel. */
val SearchPage2.resultsGrid: TabFeedController?
    get() = tabFeed
