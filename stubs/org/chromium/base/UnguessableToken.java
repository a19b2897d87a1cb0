// Stands in for Chromium's UnguessableToken (Chromium is not served): a 128-bit token in two longs.
package org.chromium.base;

public final class UnguessableToken {
    public final long high;
    public final long low;

    public UnguessableToken(long high, long low) {
        this.high = high;
        this.low = low;
    }
}
