/*
 * Value object pairing a decibel level with a flag telling whether that level is a lower bound;
 * equality and hashing cover both fields.
 */
package dev.prilaria.tv.content;

public final class Loudness {
    public final float decibels;
    public final boolean atLeast;

    public Loudness(float decibels, boolean atLeast) {
        this.decibels = decibels;
        this.atLeast = atLeast;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The float's bit pattern times 31, plus 1231 when atLeast is true or 1237 when it is
        // false.
        return (Float.floatToIntBits(this.decibels) * 31) + (this.atLeast ? 1231 : 1237);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Loudness)) {
            return false;
        }
        Loudness loudness = (Loudness) obj;
        // Float.compare agrees with floatToIntBits in hashCode: NaN equals NaN, while 0.0 and -0.0
        // are not equal.
        return Float.compare(this.decibels, loudness.decibels) == 0 && this.atLeast == loudness.atLeast;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Loudness(db=" + this.decibels + ", atLeast=" + this.atLeast + ")";
    }
}
