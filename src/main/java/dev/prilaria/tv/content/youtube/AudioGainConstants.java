/*
 * Holds one gain constant computed at class load.
 */
package dev.prilaria.tv.content.youtube;

/** Gain in decibels for an amplitude factor of 1.95 (20 * log10(N)). */
public abstract class AudioGainConstants {

    /**
     * About 5.80 dB, since log10(1.95) is about 0.290.
     */
    public static final float DUCK_GAIN_DB = (float) (Math.log10(1.95) * 20);

}
