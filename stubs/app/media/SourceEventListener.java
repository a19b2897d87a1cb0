// Stands in for media3's MediaSourceEventListener as the event copy calls it.
package app.media;

public interface SourceEventListener {
    void onEvent(int windowIndex, MediaFormat2 format, EventData data);
}
