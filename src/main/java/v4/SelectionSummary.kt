package v4

/** The segment-skip summary refresh, under the name the set-valued settings row uses. */
typealias SelectionSummary = refresh.ContentRefresher
