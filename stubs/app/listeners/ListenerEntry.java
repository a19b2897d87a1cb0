// Stands in for media3's ListenerSet.ListenerHolder as the dispatch copy iterates it: the listener,
// its released and notified flags, and the flags builder that collects event ids.
package app.listeners;

public final class ListenerEntry {
    public Object listener;
    public boolean removed;
    public boolean notified;
    public Callback callback;

    public interface Callback {
        void onEvent(int id);
    }
}
