// Stands in for media3-session's ConnectedControllersManager record as the connection copies keep
// it: the controllers whose connection is still pending (ClientRecord is one).
package app.dispatch2;

import java.util.HashSet;

public class ControllerRecord {
    public final HashSet<Object> pendingTokens = new HashSet<>();
}
