// Stands in for media3's load settings the merged holder keeps for kind 2.
package app.util;

public final class LoadSettings {
    public final int retries;
    public final float speed;
    public final boolean allowChunkless;
    public final int flags;

    public LoadSettings(int retries, float speed, boolean allowChunkless, int flags) {
        this.retries = retries;
        this.speed = speed;
        this.allowChunkless = allowChunkless;
        this.flags = flags;
    }
}
