package dev.prilaria.tv.search

import common.SharedState
import dev.prilaria.tv.content.youtube.ChannelMapper
import support.MainThreadLoader

// The repository's search slots under the names SearchAction reads: second is the pager, third the converter.
internal val SharedState.pager: MainThreadLoader get() = second as MainThreadLoader
internal val SharedState.converter: ChannelMapper get() = third as ChannelMapper
