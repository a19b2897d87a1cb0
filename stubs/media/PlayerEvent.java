// Stands in for media3-session's PlayerInfo as a send copy passes it.
package media;

public class PlayerEvent {
}
