/*
 * Mutable holder; cachedAuth is boxed, so it can be null as well as true or false, and it starts
 * null with timestamp 0.
 */
package dev.prilaria.tv.content.youtube;

public final class AuthCache {
 public Boolean cachedAuth;

 public long timestamp;
}
