/*
 * Runs one of six deferred actions chosen by kind, each using arg and a target cast to the type
 * that action expects. Kind 2 does the update check.
 */
package com.dortevo.youtubeapi.app.potokennp2.generators

import android.content.Context
import android.widget.ScrollView
import app.compat.AudioFocusHolder
import dev.prilaria.tv.update.DownloadStatus
import dev.prilaria.tv.update.IdleState2
import dev.prilaria.tv.update.UpdateManager
import dev.prilaria.tv.update.UpdateNotifier
import events.Holder
import host.PlayerHost
import render.Renderer
import tasks.ViewTask

// Shared runnable; [kind] selects which action runs.
class SwitchRunnable(
    val arg: Int,
    val kind: Int,
    val target: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> PoTokenV8.runTask(target as PoTokenV8, arg)
            // arg is the vertical position; the horizontal position stays 0.
            1 -> (target as ScrollView).scrollTo(0, arg)
            2 -> {
                // Context may be null; the !! inside runCatching then throws, and that exception
                // is caught like any other and yields IdleState2.
                val context = target as Context?
                // Any failure falls back to the idle state.
                val status: DownloadStatus = runCatching {
                    UpdateManager.loadReady(context!!)
                }.getOrDefault(IdleState2)
                // The notifier is always posted to UpdateManager.mainHandler, carrying arg and
                // whichever status was produced.
                UpdateManager.mainHandler.post(UpdateNotifier(arg, status, 0))
            }
            // arg is passed unchanged as the focus-change code.
            3 -> (target as AudioFocusHolder).listener.onAudioFocusChange(arg)
            4 -> {
                val dispatcher = (target as PlayerHost).events
                // One event time is created and given to both dispatch and the ViewTask, so both
                // carry the same value.
                val eventTime = dispatcher.newEventTime()
                dispatcher.dispatch(eventTime, 1034, ViewTask(eventTime, arg, 18, '\u0000'))
            }
            else -> ((target as Holder).delegate as Renderer).update(arg)
        }
    }
}
