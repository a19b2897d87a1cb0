// Stands in for media3's listener that ExoPlayer registers for virtual device id changes; it keeps
// the last id it was told.
package v0;

import java.util.function.IntConsumer;

public final class v_2 implements IntConsumer {
    public final Object owner;
    public volatile int deviceId;

    public v_2(Object owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int value) {
        deviceId = value;
    }
}
