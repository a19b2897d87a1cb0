// Stands in for media3's TrackGroup as the merging-period copy collects it.
package app.track;

public class TrackSet {
}
