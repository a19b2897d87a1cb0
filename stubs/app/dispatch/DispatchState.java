// Stands in for androidx.activity's OnBackPressedCallback as the back-dispatch copy reads it: its
// enabled flag.
package app.dispatch;

public class DispatchState {
    public boolean enabled;

    public DispatchState(boolean enabled) {
        this.enabled = enabled;
    }
}
