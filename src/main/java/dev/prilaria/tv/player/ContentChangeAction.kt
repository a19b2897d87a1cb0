/*
 * Each kind first refreshes the session's current queue item, then compares its video id with
 * stream, so a callback fired after another video was loaded does nothing. Kind 1 asks the session
 * for an alternate stream. When a queue, an alternate and a player all exist, it cancels
 * preloading, clears seek preview state and loads the alternate through PlaybackController. The
 * last kind builds a LiveChatController, stores it as upNextPanel and shows it.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.content.Video

/**
 * Acts only while [stream] is the loaded video: kind 0 resumes playback, kind 1 reloads the current stream at
 * the player's position, any other kind opens the live chat.
 */
class ContentChangeAction(
    val controller: PlayerMenuController,
    val stream: Video,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val loaded = controller.trackManager.session.getCurrentQueueItem()?.let {
                it.refreshIndex()
                it.current as Video?
            }
            // With no queue item, loaded is null and never matches the id, so nothing resumes.
            if (loaded?.id == stream.id) PlaybackController.tryResume(controller.trackManager.session)
            Unit
        }
        1 -> {
            val loaded = controller.trackManager.session.getCurrentQueueItem()?.let {
                it.refreshIndex()
                it.current as Video?
            }
            if (loaded?.id == stream.id) {
                val session = controller.trackManager.session
                val seek = session.seekController
                val queue = session.queue
                if (queue != null) {
                    // The pair's first value is the stream info and its second the format; both go
                    // to loadVideo.
                    val fresh = session.findAlternateStream()
                    if (fresh != null) {
                        val info = fresh.first
                        val format = fresh.second
                        val player = session.getPlayer()
                        if (player != null) {
                            val position = player.currentPosition
                            // The queue is marked started, and pending preload and seek preview
                            // are cleared before the reload.
                            queue.started = true
                            session.preloader.pending.cancel()
                            seek.clearPreview()
                            seek.hideSeekOverlay()
                            // The video to load comes from the queue's standaloneClock cast to
                            // PlaybackQueue and refreshed first; the cast throws if it holds
                            // another type.
                            val current = queue.standaloneClock as PlaybackQueue
                            current.refreshIndex()
                            PlaybackController.loadVideo(
                                session,
                                current.current as Video,
                                info,
                                position,
                                format,
                            )
                        }
                    }
                }
            }
            Unit
        }
        else -> {
            val videoId = stream.id
            val manager = controller.trackManager
            val session = manager.session
            val loaded = session.getCurrentQueueItem()?.let {
                it.refreshIndex()
                it.current as Video?
            }
            // Chat opens only for a live session with chat available, and only if the loaded video
            // still matches.
            if (loaded?.id == videoId && session.isLive && manager.isChatAvailable()) {
                val liveChat = LiveChatController(
                    controller.overlays,
                    controller.contentSource,
                    videoId,
                )
                // upNextPanel is set before the panel is shown; closing runs a SwitchTask that
                // stops the chat's polling and runs a PlayerPanelCallback.
                controller.upNextPanel = liveChat
                val opener = controller.playerLayer.moreButton
                val onClose = { liveChat.close(); PlayerPanelCallback(0, controller, liveChat)() }
                liveChat.overlay.present(
                    opener,
                    liveChat::back,
                    SwitchTask(26, liveChat, onClose),
                )
                // connect2 is called only after the panel is shown.
                liveChat.connect2()
            }
            Unit
        }
    }
}
