/*
 * Casts both arguments to r6.d_2 and compares their l fields, as strings, through b9.d_2.g.
 */
package dev.prilaria.tv.settings;

import java.util.Comparator;

/**
 * Orders pairs by their second element, compared as strings.
 */
public final class NameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return b9.d_2.g((String) ((r6.d_2) a).l, (String) ((r6.d_2) b).l);
    }
}
