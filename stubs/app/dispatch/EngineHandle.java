// Stands in for media3's DrmSession as the dummy DRM copy returns it.
package app.dispatch;

public interface EngineHandle {
    Throwable getError();
}
