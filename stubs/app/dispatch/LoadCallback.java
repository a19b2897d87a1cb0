// Stands in for media3's DrmSessionEventListener and the preload callback as the dispatch copies
// call them: a session acquired for a window and period, and a load that failed or succeeded.
package app.dispatch;

public interface LoadCallback {
    void onLoaded(int windowIndex, Object periodId, int state);

    void onFailure(int index, Object format, Exception error);

    void onSuccess(int index, Object format, Object result);
}
