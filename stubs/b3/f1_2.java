// Stands in for media3-session's listener told when a legacy controller has connected.
package b3;

import android.os.RemoteException;

public interface f1_2 {
    void a(x_2 controller) throws RemoteException;
}
