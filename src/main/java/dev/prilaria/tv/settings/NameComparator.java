/*
 * Casts both arguments to Pair and compares their second elements, as strings.
 */
package dev.prilaria.tv.settings;

import java.util.Comparator;

/**
 * Orders pairs by their second element, compared as strings.
 */
public final class NameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return kotlin.comparisons.ComparisonsKt.compareValues((String) ((kotlin.Pair) a).getSecond(), (String) ((kotlin.Pair) b).getSecond());
    }
}
