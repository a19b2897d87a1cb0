// Stands in for AppCompat's package-private CascadingMenuPopup: H is its view tree observer and s
// the global layout listener it registers there.
package m;

import android.view.ViewTreeObserver;

public class g_2 {
    public ViewTreeObserver H;
    public ViewTreeObserver.OnGlobalLayoutListener s;
}
