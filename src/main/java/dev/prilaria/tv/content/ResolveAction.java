/*
 * Delivers a result only while the PairedSource is enabled, so clearing that flag silences a late
 * call. Kind 0 checks that the account is still current, turns the stored value into a lookup
 * result, and hands it to the fallback's callback wrapped in r6.f_2. Other kinds pass the value
 * straight to the primary action. Both return r6.l_2.a.
 */
package dev.prilaria.tv.content;

import dev.prilaria.tv.ActionDispatchLambda;
import dev.prilaria.tv.content.youtube.LookupOwner;
import dev.prilaria.tv.content.youtube.SessionPair;
import dev.prilaria.tv.content.youtube.YouTubeStreamSource;
import dev.prilaria.tv.player.ResultCallback;

public final class ResolveAction implements e7.a_2 {
    public final int kind;
    public final PairedSource state;
    public final Object value;

    public ResolveAction(
        PairedSource state,
        Object value,
        int kind) {
        this.kind = kind;
        this.state = state;
        this.value = value;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                final PairedSource state = this.state;
                if (state.enabled) {
                    final ActionDispatchLambda fallback = state.fallback;
                    // The fallback lambda's captures must have exactly these types, or the casts
                    // throw ClassCastException.
                    final e7.l_2 captureA = (ResultCallback)fallback.captureA;
                    final YouTubeStreamSource captureC = (YouTubeStreamSource)fallback.captureC;
                    final LookupOwner captureB = (LookupOwner)fallback.captureB;
                    final CacheFileFilter captureD = (CacheFileFilter)fallback.captureD;
                    Object result;
                    if (captureC.isAccountCurrent(captureB)) {
                        result = this.value;
                        // An r6.e value is passed on unchanged. Anything else must be a
                        // SessionPair and is resolved through cacheLookupResult with the filter.
                        if (!(result instanceof r6.e)) {
                            result = captureC.cacheLookupResult((SessionPair)result, captureD);
                        }
                    }
                    else {
                        // Account changed: report that sign-in is required
                        result = x8.a_2.k(YouTubeStreamSource.signInRequiredError());
                    }
                    captureA.invoke(new r6.f_2(result));
                }
                return r6.l_2.a;
            }
            default: {
                final PairedSource state2 = this.state;
                if (state2.enabled) {
                    state2.primary.invoke(this.value);
                }
                return r6.l_2.a;
            }
        }
    }
}
