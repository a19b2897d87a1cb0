// Stands in for media3's TrackGroup as the audio-track copy reads it: its number of tracks.
package app.model;

public class Buffer {
    public final int length;

    public Buffer(int length) {
        this.length = length;
    }
}
