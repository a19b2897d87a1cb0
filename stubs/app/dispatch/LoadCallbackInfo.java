// Stands in for media3's DrmSessionEventListener.EventDispatcher as the DRM copies take it: the
// window and period its events are for.
package app.dispatch;

public class LoadCallbackInfo {
    public int windowIndex;
    public Object periodId;
    public int index;
    public Object format;
}
