// Stands in for media3's SequenceableLoader as the merging-period copy passes it on.
package app.media;

public interface Event {
}
