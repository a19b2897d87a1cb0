// Stands in for media3's ListenerSet with a value store as the registry copy uses it: values by key,
// the queue of events and flushing them to every listener.
package app.events;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import app.callbacks.ListenerEvent;

public class EventRegistry {
    public final Map<EventKey, Object> values = new HashMap<>();
    public final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();
    public final Queue queue = new Queue();

    public Object get(EventKey key) {
        return values.get(key);
    }

    public void flush() {
        ListenerEvent event;
        while ((event = queue.events.poll()) != null) {
            for (Object listener : listeners) event.handler.onEvent(listener);
        }
    }

    public static final class Queue {
        final ArrayDeque<ListenerEvent> events = new ArrayDeque<>();

        public void enqueue(int eventFlag, ListenerEvent event) {
            events.add(event);
        }
    }
}
