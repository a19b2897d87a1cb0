/*
 * Holds a primary and a fallback action plus an enabled flag, starting true, that ResolveAction
 * checks before calling either.
 */
package dev.prilaria.tv.content;

import dev.prilaria.tv.ActionDispatchLambda;

public final class PairedSource {
    public final ActionDispatchLambda primary;
    public final ActionDispatchLambda fallback;
    public boolean enabled;

    public PairedSource(ActionDispatchLambda primary, ActionDispatchLambda fallback) {
        this.primary = primary;
        this.fallback = fallback;
        this.enabled = true;
    }
}
