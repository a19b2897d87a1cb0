/*
 * Bundles a handler, a track selector and the controller's callbacks with helper objects that the
 * constructor builds around this holder: the quality switcher with its PlayerHost, and the preload
 * request (listener) whose target status preloadStatus answers. PlaybackController builds one.
 */
package dev.prilaria.tv.player;

/**
 * Player state bound to a handler: track selector, controls, a quality
 * switcher and two prepared actions.
 */
public final class Preloader {
    public final android.os.Handler handler;
    public final ControllerCallbacks loadControl;
    public final QualitySwitcher eventRelay;
    /** Runs one step of the quality upgrade; PlayerHost.schedule posts it. */
    public final Runnable startAction;
    /** Plays the stream a swapped-in candidate replaced again, unless the swap was confirmed in time. */
    public final Runnable stopAction;
    /** Gives up a quality preview that took too long. */
    public final Runnable previewTimeout;
    public final ControllerHolder holder;
    /**
     * listener is the only mutable field, and the constructor leaves it null.
     */
    public e9.m_2 listener;

    public Preloader(android.os.Handler handler, TrackSelector host, ControllerCallbacks loadControl) {
        this.handler = handler;
        this.host = host;
        this.loadControl = loadControl;
        // this escapes before construction finishes, so PlayerHost and ControllerHolder get a
        // controller whose listener is still null.
        this.eventRelay = new QualitySwitcher(new PlayerHost(this));
        this.startAction = this.eventRelay::checkQualityUpgrade;
        this.stopAction = () -> this.eventRelay.restoreOriginalStream("candidate not confirmed in time");
        this.previewTimeout = () -> this.eventRelay.keepCurrentQuality("quality preview timed out");
        this.holder = new ControllerHolder(this);
        this.queue = new PreloadQueue(this.eventRelay);
    }
    public final TrackSelector host;

    /** The preloaded candidate of a quality switch; ContentChangeAction cancels it as pending. */
    public final PreloadQueue queue;

    public PreloadQueue getPending() {
        return queue;
    }

    /** Run by the 500 ms tick: the player's preload manager re-evaluates what it preloads. */
    public void tick() {
        PlayerHandle handle = loadControl.controller.getPlayerHandle();
        if (handle != null && handle.getPreloadManager() != null) {
            handle.getPreloadManager().invalidate();
        }
    }

    /** The name PlaybackWatchdog reads the quality switcher under. */
    public QualitySwitcher getSwitcher() {
        return eventRelay;
    }

    /** QualitySwitcher's names for the members above. */
    public ControllerCallbacks getController() {
        return loadControl;
    }

    public ControllerCallbacks getCallbacks() {
        return loadControl;
    }

    public TrackSelector getTracks() {
        return host;
    }

    public Runnable getRestoreTimeout() {
        return stopAction;
    }

    /** PlayerListener's names for the restore timeout and the track selector. */
    public Runnable getTimeoutTask() {
        return stopAction;
    }

    public TrackSelector getState() {
        return host;
    }

    public e9.m_2 getPreloadEntry() {
        return listener;
    }

    public void setPreloadEntry(e9.m_2 entry) {
        listener = entry;
    }
}
