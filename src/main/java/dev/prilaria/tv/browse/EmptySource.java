/*
 * Stateless Source with one shared INSTANCE, created when the class loads.
 */
package dev.prilaria.tv.browse;

public final class EmptySource implements Source {
    public static final EmptySource INSTANCE = new EmptySource();
}
