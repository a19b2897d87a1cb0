/*
 * Posts deferred work chosen by kind. Kinds 0 to 4 deliver a string message and time to a WebView
 * generator, kind 5 completes a playback request, and higher kinds hand data to a source.
 */
package com.dortevo.youtubeapi.app.potokennp2.generators

import dev.prilaria.tv.player.PlaybackItem
import dev.prilaria.tv.player.PlayerController
import dev.prilaria.tv.player.QualitySwitcher
import e9.PathParser
import source.DataSource

class WebViewTask(
    val owner: Any?,
    val payload: Any?,
    val time: Long,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> PoTokenWebView.handleMessage(owner as PoTokenWebView, payload as String, time)
            1 -> PoTokenWebView2.handleMessage(owner as PoTokenWebView2, payload as String, time)
            2 -> PoTokenWebView3.handleMessage(owner as PoTokenWebView3, payload as String, time)
            3 -> PoTokenWebView4.handleMessage(owner as PoTokenWebView4, payload as String, time)
            4 -> TvPoTokenWebView4.handleMessage(owner as TvPoTokenWebView4, payload as String, time)
            // Example: time 5000 and length 1200 give elapsed 3800.
            5 -> {
                val item = payload as PlaybackItem
                val relay = (owner as PlayerController).eventRelay
                // Only the request still in progress is completed.
                if (relay.activeRequest === item) {
                    item.elapsed = time - item.length
                    // elapsed is set before commitNext is called.
                    relay.commitNext()
                }
            }
            else -> ((owner as PathParser).secondary as DataSource).deliver(time, payload)
        }
    }
}

// The switcher's preloaded candidate, its preload time and the upgrade check that commits it,
// under the names kind 5 uses.
private val QualitySwitcher.activeRequest: Any? get() = candidate
private var PlaybackItem.elapsed: Long
    get() = preloadTimeMs
    set(value) {
        preloadTimeMs = value
    }
private fun QualitySwitcher.commitNext() = checkQualityUpgrade()
