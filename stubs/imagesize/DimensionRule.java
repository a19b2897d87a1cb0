// Stands in for the bitmap size rule: which dimensions are one pixel over a limit.
package imagesize;

public final class DimensionRule {
    public final int limit;

    public DimensionRule(int limit) {
        this.limit = limit;
    }

    public boolean needsAdjust(int dimension) {
        return dimension == limit + 1;
    }
}
