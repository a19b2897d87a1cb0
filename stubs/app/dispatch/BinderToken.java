// Stands in for media3's DrmSessionManager.DrmSessionReference.EMPTY: a preacquired session that
// holds nothing.
package app.dispatch;

public final class BinderToken {
    public static final BinderToken INSTANCE = new BinderToken();

    private BinderToken() {
    }
}
