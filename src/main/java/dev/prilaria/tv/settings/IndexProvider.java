/*
 * Supplies an integer index through a single getIndex call.
 */
package dev.prilaria.tv.settings;

public interface IndexProvider {
    int getIndex();

    /** The label string of this option, the same resource as getIndex. */
    default int labelRes() {
        return getIndex();
    }
}
