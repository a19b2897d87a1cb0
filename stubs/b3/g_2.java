// Stands in for media3-session's task that tells the session a controller has disconnected; it runs
// on the session's application thread and marks nothing else.
package b3;

public final class g_2 implements Runnable {
    public final m0_2 session;
    public final x_2 controller;
    public final int kind;

    public g_2(m0_2 session, x_2 controller, int kind) {
        this.session = session;
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        session.w();
    }
}
