// Stands in for the media3-session task run once a controller's connect future completes: applies
// the flag for that controller to the session.
package app.dispatch2;

public final class SessionAction implements Runnable {
    private final PlaybackSession session;
    private final BinderToken controller;
    private final boolean flag;

    public SessionAction(PlaybackSession session, BinderToken controller, boolean flag) {
        this.session = session;
        this.controller = controller;
        this.flag = flag;
    }

    @Override
    public void run() {
        session.applyValue(controller, flag);
    }
}
