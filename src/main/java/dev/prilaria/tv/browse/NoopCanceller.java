/*
 * Canceller whose cancel undoes nothing in any kind. Kind 0 returns at once, kind 1 reads
 * PendingRegistry.registry, and every other kind reads YouTubeStreamSource.idCounter. Reading a
 * static field makes sure the named class has been initialized.
 */
package dev.prilaria.tv.browse;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import dev.prilaria.tv.content.youtube.YouTubeStreamSource;

public final class NoopCanceller implements dev.prilaria.tv.content.CancelableJob {
    public final int kind;
    public NoopCanceller(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final void cancel() {
        switch (kind) {
            case 0:
                break;
            case 1:
                {
                    HashMap registry = PendingRegistry.registry;
                    break;
                }
            default:
                {
                    AtomicLong counter = YouTubeStreamSource.idCounter;
                    return;
                }
        }
    }
}
