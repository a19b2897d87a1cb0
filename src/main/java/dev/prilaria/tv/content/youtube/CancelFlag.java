/*
 * Cancels by setting a shared AtomicBoolean to true, the same way for every kind. A second cancel
 * changes nothing, and code reading that flag, as DelayedTask and CancellationToken do, sees the
 * change.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.content.CancelableJob;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelFlag implements CancelableJob {

    public final int kind;
    public final AtomicBoolean flag;

    public CancelFlag(AtomicBoolean atomicBoolean, int i) {
        this.kind = i;
        this.flag = atomicBoolean;
    }

    @Override
    public final void cancel() {
        switch (this.kind) {
            case 0:
                this.flag.set(true);
                return;
            default:
                this.flag.set(true);
        }
    }
}
