/*
 * Delivers a result only while the PairedSource is enabled, so clearing that flag silences a late
 * call. Kind 0 checks that the account is still current, turns the stored value into a lookup
 * result, and hands it to the fallback's callback wrapped as a Result. Other kinds pass the value
 * straight to the primary action. Both return Unit.
 */
package dev.prilaria.tv.content;

import dev.prilaria.tv.ActionDispatchLambda;
import dev.prilaria.tv.content.youtube.LookupOwner;
import dev.prilaria.tv.content.youtube.SessionPair;
import dev.prilaria.tv.content.youtube.YouTubeStreamSource;
import dev.prilaria.tv.player.ResultCallback;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ResolveAction implements Function0 {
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
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                final PairedSource state = this.state;
                if (state.enabled) {
                    final ActionDispatchLambda fallback = state.fallback;
                    // The fallback lambda's captures must have exactly these types, or the casts
                    // throw ClassCastException.
                    final Function1 captureA = (Function1)fallback.getCaptureA();
                    final YouTubeStreamSource captureC = (YouTubeStreamSource)fallback.getCaptureC();
                    final LookupOwner captureB = (LookupOwner)fallback.getCaptureB();
                    final ContentFilterState captureD = (ContentFilterState)fallback.getCaptureD();
                    Object result;
                    if (captureC.isAccountCurrent(captureB)) {
                        result = this.value;
                        // A failure value is passed on unchanged. Anything else must be a
                        // SessionPair and is resolved through cacheLookupResult with the filter.
                        if (!(result instanceof Result.Failure)) {
                            result = captureC.cacheLookupResult((SessionPair)result, captureD);
                        }
                    }
                    else {
                        // Account changed: report that sign-in is required
                        result = ResultKt.createFailure(YouTubeStreamSource.signInRequiredError());
                    }
                    captureA.invoke(RawResult.wrapResult(result));
                }
                return Unit.INSTANCE;
            }
            default: {
                final PairedSource state2 = this.state;
                if (state2.enabled) {
                    state2.primary.invoke(this.value);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
