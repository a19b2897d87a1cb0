// Stands in for media3's LoadEventInfo as the event copy passes it on.
package app.media;

public final class EventData {
}
