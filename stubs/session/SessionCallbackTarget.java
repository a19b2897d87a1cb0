// Stands in for media3-session's callback target that receives player updates.
package session;

public interface SessionCallbackTarget {
    void onUpdate(media.PlayerUpdate update);
}
