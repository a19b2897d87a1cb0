/*
 * Wraps a Preloader, which creates one that points back to itself; the preload manager reports to it,
 * and a preloaded or failed quality candidate goes on to the Preloader's QualitySwitcher.
 */
package dev.prilaria.tv.player;

/** Holds a reference back to its {@link Preloader}. */
public final class ControllerHolder implements androidx.media3.exoplayer.source.preload.PreloadManagerListener {
    public final Preloader controller;
    public ControllerHolder(Preloader controller) { this.controller = controller; }

    /** The candidate QualitySwitcher waits for is preloaded: mark when, and let the switcher go on. */
    @Override
    public void onCompleted(androidx.media3.common.MediaItem mediaItem) {
        PlaybackItem candidate = (PlaybackItem) controller.eventRelay.getCandidate();
        if (candidate != null && controller.listener != null && controller.listener.l == mediaItem) {
            candidate.setPreloadTimeMs(android.os.SystemClock.uptimeMillis());
            controller.handler.post(controller.startAction);
        }
    }

    /** A failed preload of the candidate is handled by the switcher's failure task. */
    @Override
    public void onError(androidx.media3.exoplayer.source.preload.PreloadException error) {
        Object candidate = controller.eventRelay.getCandidate();
        if (candidate != null && controller.listener != null && controller.listener.l == error.mediaItem) {
            controller.handler.post(new app.dispatch.SwitchTaskRunnable(
                    controller.loadControl.controller, candidate, String.valueOf(error.getMessage()), 21));
        }
    }
}
