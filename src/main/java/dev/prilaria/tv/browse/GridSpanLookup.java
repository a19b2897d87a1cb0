/*
 * Returns a value for each position by asking the VideoGrid about that position, and otherwise
 * falls back to the layout manager's spanCount. The span count is read on each call, so a changed
 * count applies at once.
 */
package dev.prilaria.tv.browse;

import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final VideoGrid grid;
    public final VideoGridLayoutManager adapterConfig;

    public GridSpanLookup(
        VideoGrid grid,
        VideoGridLayoutManager adapterConfig) {
        super();
        this.grid = grid;
        this.adapterConfig = adapterConfig;
    }

    @Override
    public final int getSpanSize(final int n) {
        final LinearInterpolator interpolator = VideoGrid.SCROLL_INTERPOLATOR;
        // Full-span items take the configured span count, cards take one span
        return this.grid.isFullSpanItem(n) ? this.adapterConfig.getSpanCount() : 1;
    }
}
