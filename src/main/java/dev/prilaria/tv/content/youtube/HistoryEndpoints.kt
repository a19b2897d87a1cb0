/*
 * Holds what was parsed from a watch-history page: a feedback token for each video, the clear,
 * pause and resume tokens, and the next shelf page token.
 */
package dev.prilaria.tv.content.youtube

/**
 * Because videoFeedbackTokens is a LinkedHashMap, iterating it follows the order in which videos
 * were inserted.
 */
data class HistoryEndpoints(
    val videoFeedbackTokens: LinkedHashMap<String, String>,
    val clearFeedbackToken: String?,
    val pauseFeedbackToken: String?,
    val resumeFeedbackToken: String?,
    val nextShelfPage: String?,
) {
    companion object {
        /**
         * Renderer and continuation names that mark single entries, kept apart from containerKeys,
         * which lists the wrapper keys found in browse and continuation responses.
         */
        val itemRendererTypes = setOf(
            "videoRenderer", "lockupViewModel", "browseFeedActionsRenderer",
            "continuationItemRenderer", "nextContinuationData",
        )
        val containerKeys = setOf(
            "contents", "content", "header", "continuations",
            "onResponseReceivedActions", "onResponseReceivedEndpoints",
            "appendContinuationItemsAction", "reloadContinuationItemsCommand",
            "continuationItems", "twoColumnBrowseResultsRenderer",
            "singleColumnBrowseResultsRenderer", "tabs", "tabRenderer",
            "sectionListRenderer", "itemSectionRenderer", "richGridRenderer",
            "richItemRenderer", "gridRenderer", "shelfRenderer",
            "expandedShelfContentsRenderer", "horizontalListRenderer",
            "continuationContents", "sectionListContinuation", "itemSectionContinuation",
            "gridContinuation", "richGridContinuation", "feedTabbedHeaderRenderer",
            "feedActions",
        )

        /** The names the renderer walk reads these sets under. */
        val RENDERER_KEYS get() = itemRendererTypes
        val CONTAINER_KEYS get() = containerKeys
    }
}

/** The same history page result under the names its readers use. */
typealias NodeKeys = HistoryEndpoints
typealias SegmentMeta = HistoryEndpoints
typealias RendererIndex = HistoryEndpoints
