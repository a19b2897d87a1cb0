/*
 * Runnables for three seek-controller steps chosen by kind: closing the seek overlay with an
 * optional resume, calling a() on the overlay's seek preview, and committing the seek for any
 * other kind.
 */
package dev.prilaria.tv.player;

import dev.prilaria.tv.browse.PlayerSeekController;

/** Runnables for the seek controller. */
public final class PlayerTask implements Runnable {
    public final int kind;
    public final PlayerSeekController target;

    public PlayerTask(PlayerSeekController target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                    PlayerSeekController overlay = target;
                    // pending is read before hideSeekOverlay runs, so its value on entry decides
                    // whether to resume.
                    boolean autoResume = overlay.pending;
                    overlay.hideSeekOverlay();
                    if (autoResume) {
                        // overlay.player must be a ControlsOverlay for this cast to succeed.
                        PlaybackController v = ((ControlsOverlay) overlay.player).playerHost.controller;
                        // Resumes only when autoResume was set and the playback controller reports
                        // ended.
                        if (v.ended) {
                            v.backgroundResume();
                        }
                    }
                    return;
                }
            case 1: {
                    // target.playerView must be a ControlsOverlay; the cast fails otherwise.
                    ControlsOverlay overlay = (ControlsOverlay) target.playerView;
                    overlay.seekPreview.reset();
                    return;
                }
            default: {
                    target.commitSeek();
                    return;
                }
        }
    }
}
