// Stands in for media3's TrackGroupArray as the merging-period copy builds it from its children.
package app.media;

public final class Snapshot {
    public final app.track.TrackSet[] groups;

    public Snapshot(app.track.TrackSet[] groups) {
        this.groups = groups;
    }
}
