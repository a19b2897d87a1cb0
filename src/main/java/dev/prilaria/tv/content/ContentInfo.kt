package dev.prilaria.tv.content

/** A video's full details under the name the request callbacks use. */
typealias ContentInfo = VideoDetails

/** A video's details under the name the detail panel keeps them by. */
typealias VideoInfo = VideoDetails
