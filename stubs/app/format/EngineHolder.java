// Stands in for media3's Format as the DRM copies read it: its DRM init data.
package app.format;

public class EngineHolder {
    public final Object initData;

    public EngineHolder(Object initData) {
        this.initData = initData;
    }
}
