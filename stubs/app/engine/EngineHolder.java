// Stands in for media3's Format as the DRM preacquire copy passes it.
package app.engine;

public class EngineHolder {
}
