package dev.prilaria.tv.content

/** BranchLambda kind 16's name for the loaded details' channel id. */
val VideoDetails.ownerId: String get() = video.channelId
