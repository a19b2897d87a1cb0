/*
 * Wraps a PlayerController; PlayerController creates one that points back to itself.
 */
package dev.prilaria.tv.player;

/** Holds a reference back to its {@link PlayerController}. */
public final class ControllerHolder {
    public final PlayerController controller;
    public ControllerHolder(PlayerController controller) { this.controller = controller; }
}
