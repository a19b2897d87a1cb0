// Stands in for androidx.core's NestedScrollView as its fling-target copy reads it: the scroller n,
// the scroll j and the vertical scroll factor.
package app.task;

import android.content.Context;
import android.widget.OverScroller;
import androidx.core.widget.NestedScrollView;

public class FlingHost extends NestedScrollView {
    public final OverScroller n;

    public FlingHost(Context context) {
        super(context);
        n = new OverScroller(context);
    }

    public void j(int delta) {
        scrollBy(0, delta);
    }

    public float getVerticalScrollFactorCompat() {
        return getResources().getDisplayMetrics().density * 64f;
    }
}
