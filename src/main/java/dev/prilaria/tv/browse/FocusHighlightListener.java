/*
 * Installed as a row's focus listener, it runs the same steps on every gain or loss of focus. It
 * sets the row's elevation, then passes the state, the border view and the focus target to
 * FadeInterpolator.applyFocus. It then recolors whichever text views exist and finally hands the
 * state to onFocusChanged. The callback always runs last, after all styling is done.
 */
package dev.prilaria.tv.browse;

import android.view.View;
import android.widget.TextView;

import dev.prilaria.tv.ui.FadeInterpolator;

import lambdas.BranchLambda;

// Styles a row as it gains and loses focus: the row is raised while
// focused, the focus decoration is updated, the title and subtitle colors
// swap, and the callback is told about the change.
public final class FocusHighlightListener implements View.OnFocusChangeListener {
    /**
     * Base elevation. A focused row gets twice this value, so 4 gives 8, and an unfocused row goes
     * back to 0.
     */
    public final float focusZ;
    public final View borderView;
    public final View focusTarget;
    /**
     * The title and subtitle views may be null; in that case their color pairs are ignored and no
     * exception is thrown.
     */
    public final TextView titleView;
    public final int titleFocusColor;
    public final int titleColor;
    public final TextView subtitleView;
    public final int subtitleFocusColor;
    public final int subtitleColor;
    public final BranchLambda onFocusChanged;
    public FocusHighlightListener(float focusZ, View borderView, View focusTarget, TextView titleView, int titleFocusColor, int titleColor, TextView subtitleView, int subtitleFocusColor, int subtitleColor, BranchLambda onFocusChanged) {
        this.focusZ = focusZ;
        this.borderView = borderView;
        this.focusTarget = focusTarget;
        this.titleView = titleView;
        this.titleFocusColor = titleFocusColor;
        this.titleColor = titleColor;
        this.subtitleView = subtitleView;
        this.subtitleFocusColor = subtitleFocusColor;
        this.subtitleColor = subtitleColor;
        this.onFocusChanged = onFocusChanged;
    }
    
    @Override
    public final void onFocusChange(View view, boolean focused) {
        view.setTranslationZ(focused ? focusZ * 2.0F : 0.0F);
        FadeInterpolator.applyFocus(view, borderView, focused, focusTarget);
        TextView textView = titleView;
        if (textView != null) {
            textView.setTextColor(focused ? titleFocusColor : titleColor);
        }
        TextView textView2 = subtitleView;
        if (textView2 != null) {
            textView2.setTextColor(focused ? subtitleFocusColor : subtitleColor);
        }
        // The callback receives the state as a Boolean object: true on gain and false on loss.
        Boolean focusedBoxed = focused;
        onFocusChanged.invoke(focusedBoxed);
    }
}
