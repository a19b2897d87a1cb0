// Stands in for media3-session's ControllerCb as the send copies use it.
package session;

import android.os.RemoteException;

public interface ControllerCallback {
    void sendResult(int sequence, SessionImpl session) throws RemoteException;

    void sendState(int sequence, media.PlayerEvent state) throws RemoteException;
}
