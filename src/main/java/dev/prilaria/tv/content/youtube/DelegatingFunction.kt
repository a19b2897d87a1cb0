/*
 * Adapts many single-argument operations to one function type. Each instance carries a receiver
 * and a kind, and invoke casts the argument and the receiver to the types that kind expects before
 * calling into them. The kinds convert media items to videos, entries, playlists or channel
 * lockups, parse renderer JSON, read lounge frames and post lounge requests, and look up
 * storyboard urls and cover times. Other kinds apply track, quality, filter and audio choices,
 * fade the controls header, and shorten strings to hash prefixes. An argument of the wrong type
 * fails with ClassCastException.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.mediaserviceinterfaces.data.MediaItemStoryboard
import dev.prilaria.tv.content.CacheEntry2
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.player.PlayerSelections
import dev.prilaria.tv.player.SourceHolder
import dev.prilaria.tv.player.TextTrack as TrackFilter
import dev.prilaria.tv.player.TrackOption
import dev.prilaria.tv.player.TrackSelector
import dev.prilaria.tv.player.VideoQuality
import dev.prilaria.tv.player.PlayerControls2
import dev.prilaria.tv.settings.AudioTrackSetting
import dev.prilaria.tv.ui.FadeInterpolator
import java.io.IOException
import java.io.Reader
import java.security.MessageDigest
import java.util.LinkedHashMap

// Bound function reference; [kind] selects which receiver method is invoked
class DelegatingFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    val kind: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, 0), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as MediaItem).run { (receiver as ConfigHolder).toVideo(p1) }
        // Collects each non-null renderer by its key; a repeated key overwrites the earlier value
        // but keeps its first position. Returns null when no renderer was found. The wrapped
        // reader is closed when the block ends.
        1 -> e4.a_2(p1 as Reader).use { json ->
            val result = LinkedHashMap<Any?, Any?>()
            var show = false
            BrowseParser.parseRenderers(json, 0) { key, renderer ->
                if (renderer != null) {
                    result[key] = renderer
                    show = true
                }
            }
            if (show) result.values.toList() else null
        }
        2 -> (p1 as MediaItem).run {
                val holder = receiver as ConfigHolder
                holder.toEntry(holder.keyProvider(), p1)
            }
        3, 4, 6, 7, 8, 9, 15, 18 -> (p1 as MediaItem).run { (receiver as ConfigHolder).toVideo(p1) }
        5, 17 -> (p1 as MediaItem).run { (receiver as ConfigHolder).toPlaylist(p1) }
        10 -> (p1 as okio.BufferedSource).run {
            try {
                val msg = LoungeParser.readFrame(p1)
                // The result is true only for a frame with exactly three items whose first item
                // reads as the string "0". A missing frame, any other size, or an IOException
                // gives false.
                val loungeMessage = msg?.takeIf { it.size() == 3 }
                LoungeParser.asString(loungeMessage?.let { LoungeParser.arrayItem(it, 0) }) == "0"
            } catch (e: IOException) {
                false
            }
        }
        11 -> (p1 as String).run {
                val s = receiver as LoungeConnection
                val rb = NodeUtils.createRequestBuilder(
                    s.createBaseParams(p1, LoungeConstants.LOUNGE_RID.toString()).build()
                )
                // Posts a form with count set to 0. The reply's events go to the bind handler
                // (ActionLambda2 kind 13), which keeps the screen; a failure reconnects.
                rb.method("POST", NodeUtils.buildEncodedForm(Pair("count", "0")))
                val request = rb.build()
                s.sendRequest(request, { body: okio.BufferedSource -> LoungeParser.readEvents(body) }, s::reconnect,
                    dev.prilaria.tv.ActionLambda2(s, s.lounge, p1, 13))
                Unit
            }
        12 -> (p1 as CacheEntry2).run {
                (receiver as YouTubeStreamSource).scheduleSessionRefresh(p1)
                Unit
            }
        13 -> (p1 as Number).run { (receiver as MediaItemStoryboard).getGroupUrl(p1.toInt()) }
        14 -> (p1 as String).run { (receiver as PlaylistSaveStateFetcher).getSaveState(p1) }
        16 -> (p1 as MediaItem).run {
                val holder = receiver as ConfigHolder
                // Builds a lockup for type 2 items, or for type -1 items that have no video id and
                // a channel id starting with UC. The lockup is also stored in playlistCovers under
                // its id; any other item gives null.
                val hasValidUCId = p1.type == -1 && p1.videoId == null && p1.channelId?.startsWith("UC") == true
                val channel = if (p1.type == 2 || hasValidUCId) {
                    holder.toLockup(p1.channelId, p1)
                } else null
                channel?.also { holder.playlistCovers.put(it.id, it) }
            }
        19 -> (p1 as String).run {
            // Returns the first two bytes of the SHA-256 digest of the UTF-8 string as four
            // lowercase hex digits. Masking with 0xFF stops negative bytes from printing
            // sign-extended.
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(p1.toByteArray(Charsets.UTF_8))
            "%02x%02x".format(hashBytes[0].toInt() and 0xFF, hashBytes[1].toInt() and 0xFF)
        }
        20 -> (p1 as String).run { (receiver as SessionCache).findResolved(p1)?.coverAtSec }
        21 -> (p1 as TrackOption).run {
                (receiver as SourceHolder).source.trackManager.applyChoice(p1)
                Unit
            }
        22 -> (p1 as VideoQuality?).run { (receiver as TrackSelector).getQualityTitle(p1) }
        23 -> (p1 as VideoQuality?).run {
                (receiver as SourceHolder).source.trackManager.onSelectionChanged(p1)
                Unit
            }
        24 -> (p1 as TrackFilter?).run { (receiver as TrackSelector).getSubtitleLabel(p1) }
        25 -> (p1 as TrackFilter?).run {
                (receiver as SourceHolder).source.trackManager.applyFilter(p1)
                Unit
            }
        26 -> (p1 as AudioTrackSetting).run {
                val session = (receiver as SourceHolder).source.trackManager.session
                val choices = session.choices
                // The speed goes into a copy of the session choices first, so the choice is
                // still recorded when there is no player.
                session.choices = choices.copy(speed = p1.value)
                session.getPlayer()?.setPlaybackSpeed(p1.value)
                Unit
            }
        27 -> (p1 as Boolean).run {
                val v = (receiver as PlayerControls2).controlsHeader
                // True fades the header to alpha 0 over 110 ms, and false fades it to alpha 1 over
                // 160 ms. Cancelling first stops a running fade from fighting the new one.
                val alpha = if (p1) 0f else 1f
                val interp = FadeInterpolator.STANDARD
                val dur = if (p1) 110L else 160L
                v.animate().cancel()
                v.animate().alpha(alpha).setDuration(dur).setInterpolator(interp).start()
            }
        28 -> (p1 as TrackOption).run {
                (receiver as PlayerSelections).applyChoice(p1)
                Unit
            }
        else -> (p1 as VideoQuality).run { (receiver as TrackSelector).getQualityLabel(p1) }
    }
}

/** The bound one-argument reference under the name the content repository builds it by. */
typealias BoundFunctionRef1 = DelegatingFunction
