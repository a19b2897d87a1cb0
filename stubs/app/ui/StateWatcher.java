// Stands in for the receiver target that re-reads a system state when its broadcast arrives.
package app.ui;

public interface StateWatcher {
    void onStateChanged();
}
