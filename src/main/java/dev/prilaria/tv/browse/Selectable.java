/*
 * Marker interface with no methods; SelectableItem is one of its implementations.
 */
package dev.prilaria.tv.browse;

public interface Selectable {
}
