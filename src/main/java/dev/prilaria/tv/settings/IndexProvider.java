/*
 * Supplies an integer index through a single getIndex call.
 */
package dev.prilaria.tv.settings;

public interface IndexProvider {
    int getIndex();
}
