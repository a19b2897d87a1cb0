// Stands in for AppCompat's package-private StandardMenuPopup: y is its view tree observer and s
// the global layout listener it registers there.
package m;

import android.view.ViewTreeObserver;

public class d0 {
    public ViewTreeObserver y;
    public ViewTreeObserver.OnGlobalLayoutListener s;
}
