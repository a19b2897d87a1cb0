/*
 * Immutable time range in milliseconds tagged with a segment category, with value equality over
 * all three fields.
 */
package dev.prilaria.tv.content;

public final class SkipSegment {
    public final long startMs;
    public final long endMs;
    public final SegmentCategory category;

    public SkipSegment(long startMs, long endMs, SegmentCategory category) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.category = category;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        long start = this.startMs;
        // Each long is folded to an int by XOR-ing its high and low halves, as Long.hashCode does,
        // and combined start first, then end, then the category hash. For start 0 and end 5000 the
        // result is 5000*31 = 155000 plus the category's hash.
        int i = ((int) (start ^ (start >>> 32))) * 31;
        long end = this.endMs;
        return this.category.hashCode() + ((((int) (end ^ (end >>> 32))) + i) * 31);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SkipSegment)) {
            return false;
        }
        SkipSegment skipSegment = (SkipSegment) obj;
        // The category is compared by reference.
        if (this.startMs != skipSegment.startMs || this.endMs != skipSegment.endMs || this.category != skipSegment.category) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "SkipSegment(startMs=" + this.startMs + ", endMs=" + this.endMs + ", category=" + this.category + ")";
    }
}
