// Stands in for the scroll-feedback callback the dummy copy answers with no effect.
package app.dispatch;

public interface AccountList {
    void onScrollProgress(int deviceId, int source, int axis, int delta);

    void onScrollLimit(int deviceId, int source, int axis, boolean atStart);
}
