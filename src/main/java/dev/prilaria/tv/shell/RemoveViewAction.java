/*
 * Removes a view from host.closingViews and then from the host's children, and returns Unit.
 */
package dev.prilaria.tv.shell;

// Removes a closing view from the overlay host.
public final class RemoveViewAction implements kotlin.jvm.functions.Function0<Object> {

    public final int mode;
    public final OverlayHost host;
    public final android.view.View view;

    public RemoveViewAction(OverlayHost host, android.view.View view, int mode) {
        this.mode = mode;
        this.host = host;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        // Every mode value takes the same two steps, so mode has no effect on the result.
        switch (mode) {
            case 0:
                host.closingViews.remove(view);
                host.removeView(view);
                break;
            default:
                host.closingViews.remove(view);
                host.removeView(view);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
