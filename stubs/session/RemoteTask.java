// Stands in for media3-session's MediaSessionStub.ControllerPlayerTask sending to a controller.
package session;

import android.os.RemoteException;

public interface RemoteTask {
    void send(ControllerCallback callback, int sequence) throws RemoteException;
}
