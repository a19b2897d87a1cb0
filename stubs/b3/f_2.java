// Stands in for media3-session's check for custom actions every controller may send: the actions of
// the platform media-button and notification controllers.
package b3;

public final class f_2 {
    private f_2() {
    }

    public static boolean j(String customAction) {
        return customAction != null && customAction.startsWith("androidx.media3.session.");
    }
}
