/*
 * Mutable holder; cachedAuth is boxed, so it can be null as well as true or false, and it starts
 * null with timestamp 0.
 */
package dev.prilaria.tv.content.youtube;

public final class AuthCache {
 public Boolean cachedAuth;

 public long timestamp;

 /** The cached flag under the name the history service reads it by: whether history is paused. */
 public Boolean getPaused() { return cachedAuth; }
}
