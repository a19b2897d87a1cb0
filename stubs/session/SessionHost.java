// Stands in for media3-session's MediaSessionImpl as the session task copies drive it.
package session;

import java.util.List;

public interface SessionHost {
    boolean isReleased();

    void prepareCall();

    SessionCallbackTarget getCallbackTarget();

    Object setItems(Controller controller, List<?> items, int startIndex, long startPositionMs);
}
