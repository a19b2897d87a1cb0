package dev.prilaria.tv.content.youtube

/** BranchLambda kind 23's refresh: runs [block] for [owner] under the sign-in checks of callAuthorized. */
fun <T> YouTubeHistoryService.fetch(owner: String?, token: CancellationToken?, block: () -> T): T =
    callAuthorized(owner, token, block)
