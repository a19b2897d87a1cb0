/*
 * Exposes one eagerly created instance through a static final field.
 */
package dev.prilaria.tv.player;

/** Shared singleton instance. */
public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();
}
