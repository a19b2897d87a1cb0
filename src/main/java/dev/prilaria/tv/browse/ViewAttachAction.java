/*
 * Kind 0 returns the wrapped view. Every other kind shows the rating_failed toast on it, but only
 * while the view is attached to a window, so a callback that arrives after the screen is gone
 * shows nothing. Non-zero kinds return Unit.INSTANCE.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import android.view.View;

import dev.prilaria.tv.R;
import dev.prilaria.tv.ui.HudToast;
import dev.prilaria.tv.ui.UiHelper;

public final class ViewAttachAction implements Function0<Object> {
    public final int kind;
    public final View view;

    public ViewAttachAction(View view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        final Unit a = Unit.INSTANCE;
        final View view = this.view;
        switch (kind) {
            case 1: {
                if (view.isAttachedToWindow()) {
                    int duration = HudToast.DEFAULT_VALUE;
                    UiHelper.INSTANCE.showToast(view, R.string.rating_failed);
                }
                return a;
            }
            default: {
                if (view.isAttachedToWindow()) {
                    int duration = HudToast.DEFAULT_VALUE;
                    UiHelper.INSTANCE.showToast(view, R.string.rating_failed);
                }
                return a;
            }
            case 0: {
                // Returned as is, with no attachment check.
                return view;
            }
        }
    }
}
