// Stands in for media3-session's player update as a callback copy delivers it.
package media;

public class PlayerUpdate {
}
