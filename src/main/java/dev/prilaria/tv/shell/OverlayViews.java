/*
 * Groups four views (a container layout, a separator, an icon and a title) into one holder. Its
 * references are fixed at construction, and it has no behaviour of its own.
 */
package dev.prilaria.tv.shell;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class OverlayViews {
    public final LinearLayout container;
    public final View separator;
    public final ImageView icon;
    public final TextView title;

    public OverlayViews(LinearLayout container, View separator,
                        ImageView icon, TextView title) {
        this.container = container;
        this.separator = separator;
        this.icon = icon;
        this.title = title;
    }
}
