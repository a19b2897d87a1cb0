// Stands in for media3's MediaItem as the queue copy passes it.
package media;

public class MediaEntry {
}
