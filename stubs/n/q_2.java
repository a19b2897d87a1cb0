// Stands in for appcompat's AppCompatDrawableManager under the shortened name: a() is the shared
// instance, whose manager a loads drawables through appcompat's own manager.
package n;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatDrawableManager;

public final class q_2 {
    private static final q_2 INSTANCE = new q_2();
    public final q_2 a = this;

    public static q_2 a() {
        return INSTANCE;
    }

    public Drawable g(Context context, int resId, boolean failIfNotKnown) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }
}
