// Stands in for media3-session's legacy MediaSessionCompat.Token: the framework token and the
// extra binder it may carry.
package mediacompat;

public final class SessionToken {
    public final Object inner;
    public final Object extraBinder;

    public SessionToken(Object inner, Object extraBinder) {
        this.inner = inner;
        this.extraBinder = extraBinder;
    }
}
