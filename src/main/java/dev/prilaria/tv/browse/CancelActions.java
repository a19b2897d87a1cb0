/*
 * A single object whose kind decides how targets is cast. Kind 0 cancels every job in a list, kind
 * 1 removes a listener, and every kind above 1 takes the source branch. Nothing records that
 * cancel has already run, so a second call repeats the same effect.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import dev.prilaria.tv.content.NetworkMonitor;
import dev.prilaria.tv.content.PairedSource;

/**
 * Depending on {@code kind}, cancels every job of a list, removes a
 * listener from {@link NetworkMonitor}, or disables a source.
 */
public final class CancelActions implements dev.prilaria.tv.content.CancelableJob {
    public final int kind;
    public final Object targets;

    public CancelActions(int kind, Object targets) {
        this.kind = kind;
        this.targets = targets;
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0: {
                // Jobs are cancelled in list order. An exception from one job stops the loop and
                // leaves the later jobs uncancelled.
                for (dev.prilaria.tv.content.CancelableJob unitT : (ArrayList<dev.prilaria.tv.content.CancelableJob>) targets) {
                    unitT.cancel();
                }
                return;
            }

            case 1: {
                Function1 listener = (Function1) targets;
                // listeners is reached through the class name, so this removes the listener from
                // state shared by every caller, not from a single instance.
                NetworkMonitor.listeners.remove(listener);
                return;
            }

            default:
                ((PairedSource) targets).enabled = false;
                return;

        }
    }

}
