/*
 * Holds filter settings whose optional values are chosen by mask bits. Bit 2 replaces excluded
 * with an empty set, bit 4 sets exact, and bit 8 forces enabled to false. For example, mask 12 gives
 * exact true and enabled false.
 */
package dev.prilaria.tv.content;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FilterOptions {
    public final List filters;
    public final Set excluded;
    public final boolean exact;
    public final boolean enabled;

    public FilterOptions(List filters, LinkedHashSet excluded, boolean enabled, int mask) {
        // Bits in mask select the defaults for the optional values
        final Set excludedSet = (mask & 2) != 0 ? kotlin.collections.SetsKt.emptySet() : excluded;
        final boolean exactValue = (mask & 4) != 0;
        final boolean enabledValue = (mask & 8) == 0 && enabled;
        this.filters = filters;
        this.excluded = excludedSet;
        this.exact = exactValue;
        this.enabled = enabledValue;
    }
}
