/*
 * Checks and derives the sizes of a paged, row-based layout, keeping the page-URL source (page
 * index to URL) alongside.
 */
package dev.prilaria.tv.content;

import kotlin.jvm.functions.Function1;

public final class ChunkLayout {
    public final int pageSize;
    public final int pageCount;
    public final int rowCount;
    public final int step;
    public final Function1 source;
    public final long lastIndex;
    public final int maxWindow;
    public final int totalSlots;

    public ChunkLayout(int pageSize, int pageCount, int rowCount, int slotsPerRow, int step, Long limit, Function1 source) {
        this.pageSize = pageSize;
        this.pageCount = pageCount;
        this.rowCount = rowCount;
        this.step = step;
        this.source = source;
        // Every count and the step must be positive, rowCount*slotsPerRow, rowCount*pageSize and
        // slotsPerRow*pageCount must fit in an int, and limit must be absent or positive;
        // otherwise an IllegalArgumentException is thrown.
        if (!(pageSize <= 0 || pageCount <= 0 || rowCount <= 0 || slotsPerRow <= 0 || step <= 0) && rowCount <= Integer.MAX_VALUE / slotsPerRow && rowCount <= Integer.MAX_VALUE / pageSize && slotsPerRow <= Integer.MAX_VALUE / pageCount && (limit == null || limit.longValue() > 0)) {
            this.totalSlots = rowCount * slotsPerRow;
            // limit is a count, so the last index is one less; without a limit it is
            // Long.MAX_VALUE.
            this.lastIndex = limit != null ? limit.longValue() - 1 : Long.MAX_VALUE;
            // The window is the smallest of totalSlots, 8 and the number of steps that fit in
            // limit, (limit-1)/step+1. With 2 rows of 3 slots, step 4 and limit 10 that is min(6,
            // 8, 3) = 3.
            this.maxWindow = (int) Math.min(Math.min(this.totalSlots, 8), limit != null ? ((limit.longValue() - 1) / step) + 1 : Long.MAX_VALUE);
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
