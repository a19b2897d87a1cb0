// Stands in for the key a registry copy stores a value under.
package app.events;

public final class EventKey {
}
