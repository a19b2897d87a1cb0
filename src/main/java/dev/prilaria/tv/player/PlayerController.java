/*
 * Bundles a handler, a track selector and controls with helper objects that the constructor builds
 * around this controller.
 */
package dev.prilaria.tv.player;

/**
 * Player state bound to a handler: track selector, controls, a quality
 * switcher and two prepared actions.
 */
public final class PlayerController {
    public final android.os.Handler handler;
    public final PlayerControls loadControl;
    public final QualitySwitcher eventRelay;
    public final a1.j_2 startAction;
    public final a1.j_2 stopAction;
    public final ControllerHolder holder;
    /**
     * listener is the only mutable field, and the constructor leaves it null.
     */
    public e9.m_2 listener;

    public PlayerController(android.os.Handler handler, TrackSelector host, PlayerControls loadControl) {
        this.handler = handler;
        this.host = host;
        this.loadControl = loadControl;
        // this escapes before construction finishes, so PlayerHost and ControllerHolder get a
        // controller whose listener is still null.
        this.eventRelay = new QualitySwitcher(new PlayerHost(this));
        this.startAction = new a1.j_2(27, this.eventRelay);
        this.stopAction = new a1.j_2(28, this);
        this.holder = new ControllerHolder(this);
    }
    public final TrackSelector host;
}
