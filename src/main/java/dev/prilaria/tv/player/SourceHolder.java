/*
 * Wraps one PlayerMenuController in a final field that only the constructor sets.
 */
package dev.prilaria.tv.player;

/** Holds a reference to a {@link PlayerMenuController}. */
public final class SourceHolder {
    public final PlayerMenuController source;
    public SourceHolder(PlayerMenuController source) { this.source = source; }
}
