// Stands in for the media3-session add-media-items command the session copy hands on.
package playlist;

public class PlaylistAddJob {
}
