// Stands in for the media3-session legacy stub that loads queue artwork: the bridge it publishes
// the queue through.
package app.dispatch2;

public class BitmapQueueLoader {
    public Object bridge;
}
