/*
 * Immutable Selectable that carries a single selected flag, fixed at construction.
 */
package dev.prilaria.tv.browse;

public final class SelectableItem implements Selectable {
    public final boolean selected;
    public SelectableItem(boolean selected) {
        this.selected = selected;
    }
}
