// Stands in for media3-session's ConnectedControllersManager.AsyncCommand: run starts the command
// and returns the future of its completion.
package b3;

import com.google.common.util.concurrent.ListenableFuture;

public interface i_2 {
    ListenableFuture<?> run();
}
