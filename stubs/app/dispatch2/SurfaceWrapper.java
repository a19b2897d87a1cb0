// Stands in for the media3-session wrapper around a controller's video surface.
package app.dispatch2;

import android.view.Surface;

public final class SurfaceWrapper {
    public final Surface surface;

    public SurfaceWrapper(Surface surface) {
        this.surface = surface;
    }
}
