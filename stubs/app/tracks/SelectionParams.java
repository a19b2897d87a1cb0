// Stands in for media3's DefaultTrackSelector.Parameters as the audio-track copy passes it on.
package app.tracks;

public class SelectionParams {
}
