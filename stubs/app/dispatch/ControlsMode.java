// Stands in for media3's UnsupportedDrmException as the dummy DRM copy builds it.
package app.dispatch;

public final class ControlsMode extends Exception {
    public ControlsMode() {
        super("Unsupported DRM scheme");
    }
}
