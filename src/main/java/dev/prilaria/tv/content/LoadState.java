/*
 * Marker interface with no members; it declares no behavior.
 */
package dev.prilaria.tv.content;

public interface LoadState {}
