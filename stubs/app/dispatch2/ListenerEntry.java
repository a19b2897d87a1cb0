// Stands in for media3's MediaSourceEventListener.EventDispatcher.ListenerAndHandler as the event
// copy reads it: the window index the events are for.
package app.dispatch2;

public final class ListenerEntry {
    public final int index;

    public ListenerEntry(int index) {
        this.index = index;
    }
}
