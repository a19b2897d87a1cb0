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
    public final a1.j_2 startAction;
    public final a1.j_2 stopAction;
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
        this.startAction = new a1.j_2(27, this.eventRelay);
        this.stopAction = new a1.j_2(28, this);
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
}
