/*
 * Value type whose equality and hash cover id, size and refresh rate; ChainedComparator reads
 * refreshRate as its last sort key.
 */
package dev.prilaria.tv.player;

/** Selectable display mode (resolution + refresh rate). */
public final class DisplayMode {
    public final int id;
    public final int width;
    public final int height;
    public final float refreshRate;

    public DisplayMode(int id, int width, int height, float refreshRate) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    @Override
    public final int hashCode() {
        int h = id;
        h = h * 31 + width;
        h = h * 31 + height;
        // floatToIntBits hashes the float's bit pattern, which stays consistent with Float.compare
        // in equals: NaN equals NaN, and 0.0f differs from -0.0f.
        return h * 31 + Float.floatToIntBits(refreshRate);
    }

    @Override
    public final String toString() {
        return "DisplayMode(id=" + id + ", width=" + width
                + ", height=" + height + ", refreshRate=" + refreshRate + ")";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DisplayMode)) return false;
        DisplayMode m = (DisplayMode) other;
        if (id != m.id) return false;
        if (width != m.width) return false;
        if (height != m.height) return false;
        // Float.compare is used instead of == so that NaN rates still compare equal to themselves.
        return Float.compare(refreshRate, m.refreshRate) == 0;
    }
}
