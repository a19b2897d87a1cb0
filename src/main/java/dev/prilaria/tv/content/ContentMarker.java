/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package dev.prilaria.tv.content;

public interface ContentMarker {}
