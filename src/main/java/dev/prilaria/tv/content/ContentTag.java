/*
 * Marker interface with no members; implementing it adds no methods.
 */
package dev.prilaria.tv.content;

public interface ContentTag {}
