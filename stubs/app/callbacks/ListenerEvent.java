// Stands in for media3's ListenerSet.Event as the registry copy queues it: an event whose handler
// is called with each listener.
package app.callbacks;

import app.events.EventHandler;

public final class ListenerEvent {
    public final int kind;
    public final EventHandler handler;

    public ListenerEvent(int kind, EventHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }
}
