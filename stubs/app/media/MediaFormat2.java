// Stands in for media3's MediaLoadData as the dispatch copy passes it on.
package app.media;

public final class MediaFormat2 {
}
