// Stands in for the handler a media3 ListenerSet event calls with each listener.
package app.events;

public interface EventHandler {
    void onEvent(Object listener);
}
