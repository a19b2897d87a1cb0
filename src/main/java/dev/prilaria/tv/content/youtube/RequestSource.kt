package dev.prilaria.tv.content.youtube

/** What a sign-in-guarded request is for; its name goes into the slow-request check. */
enum class RequestSource {
    WRITE,
    NOTIFICATIONS,
    PLAYLIST,
    CHAT,
    HISTORY,
    FEEDBACK,
    FEED,
    GUIDE,
    RELATED,
    PROGRESS,
    METADATA,
}

/** The name PageLoaderFunction reads the same enum under. */
typealias RequestKind = RequestSource

/** The name the watch-time report reads the same enum under. */
typealias DispatchRunnable = RequestSource

/** The name the media repository's metadata read reads the same enum under. */
typealias CallKind = RequestSource
