// Stands in for media3-session's queued command that hands a controller back the player commands it
// had before a flush; it completes at once.
package b3;

import androidx.media3.common.Player;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class h_2 implements i_2 {
    public final Object registry;
    public final x_2 controller;
    public final Player.Commands previous;

    public h_2(Object registry, x_2 controller, Player.Commands previous) {
        this.registry = registry;
        this.controller = controller;
        this.previous = previous;
    }

    @Override
    public ListenableFuture<?> run() {
        return Futures.immediateVoidFuture();
    }
}
