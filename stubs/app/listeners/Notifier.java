// Stands in for media3's ListenerSet.Event: the call made on each listener.
package app.listeners;

public interface Notifier {
    void invoke(Object listener);
}
