/*
 * Wraps a Preloader, which creates one that points back to itself; the preload manager reports to it.
 */
package dev.prilaria.tv.player;

/** Holds a reference back to its {@link Preloader}. */
public final class ControllerHolder implements androidx.media3.exoplayer.source.preload.PreloadManagerListener {
    public final Preloader controller;
    public ControllerHolder(Preloader controller) { this.controller = controller; }
}
