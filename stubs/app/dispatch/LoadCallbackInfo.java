// Stands in for media3's DrmSessionEventListener.EventDispatcher as the DRM copies take it.
package app.dispatch;

public class LoadCallbackInfo {
}
