package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.SegmentCategory
import java.io.BufferedReader

/** The skip-segment read under the name DispatchedAction 23 calls it by. */
fun YouTubeResponseParser.parseSegments(reader: BufferedReader?, videoId: String, categories: Set<SegmentCategory>): ListPair =
    readSkipSegments(reader, videoId, categories)

/** DispatchedAction 21 (ControllerBridge) reconnects the failed screen's connection. */
fun LoungeConnection.reconnect(screen: LoungeScreen) = reconnect()
