/*
 * Holds one process-wide raw HashMap, created when the class is first initialized and never
 * replaced.
 */
package dev.prilaria.tv.browse;

import java.util.HashMap;

public abstract class PendingRegistry {
    public static final HashMap registry = new HashMap<>();
}
