/*
 * Handle for one listener on a shared BitmapLoadTask, which is kept in a ChannelSearchSource map
 * under a key.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.content.CancelableJob;
import kotlin.jvm.functions.Function1;
import common.SharedState;

import java.util.HashMap;

/** Removes a listener; the last removal deactivates the task and drops it from the map. */
public final class CancelRegistration implements CancelableJob {
    public final BitmapLoadTask manager;
    public final Function1 listener;
    public final SharedState cache;
    public final String key;

    public CancelRegistration(BitmapLoadTask owner, Function1 callback, SharedState cacheKey, String tokenId) {
        this.manager = owner;
        this.listener = callback;
        this.cache = cacheKey;
        this.key = tokenId;
    }

    @Override
    public final void cancel() {
        BitmapLoadTask dispatchtaskmanager = this.manager;
        Function1 f = this.listener;
        SharedState cachemanager = this.cache;
        String tokenString = this.key;
        // remove() is false for a listener that is already gone, so repeated cancels do nothing.
        // With two listeners, the first cancel leaves one and the task stays active; the second
        // empties the set and deactivates it.
        if (dispatchtaskmanager.getListeners().remove(f) && dispatchtaskmanager.getListeners().isEmpty()) {
            dispatchtaskmanager.setActive(false);
            // Identity check: a different task stored under the same key is left in the map.
            if (((HashMap)cachemanager.fourth).get(tokenString) == dispatchtaskmanager) {
                ((HashMap)cachemanager.fourth).remove(tokenString);
            }
        }
    }
}
