/*
 * Returns a value for each position by asking the VideoGrid about that position, and otherwise
 * falls back to the layout manager's spanCount. The span count is read on each call, so a changed
 * count applies at once.
 */
package dev.prilaria.tv.browse;

import android.view.animation.LinearInterpolator;

public final class GridSpanLookup extends g.m_2 {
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
    public final int X0(final int n) {
        final LinearInterpolator interpolator = VideoGrid.SCROLL_INTERPOLATOR;
        // Full-span items take one span, all others use the configured span count
        return this.grid.isFullSpanItem(n) ? 1 : this.adapterConfig.spanCount;
    }
}
