// Stands in for media3's internal listener set: e sends event id to every listener, on thread a only.
package r0;

public class q_2 {
    public Thread a = Thread.currentThread();
    public int lastEvent;

    public void e(int event, Object action) {
        lastEvent = event;
    }
}
