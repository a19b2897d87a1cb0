// Stands in for media3-session's SequencedFutureManager.SequencedFuture: n completes it with the
// value it was given for a close.
package b3;

import com.google.common.util.concurrent.AbstractFuture;

public final class u2_2 extends AbstractFuture<Object> {
    private final Object resultWhenClosed;

    public u2_2(Object resultWhenClosed) {
        this.resultWhenClosed = resultWhenClosed;
    }

    public void n() {
        set(resultWhenClosed);
    }

    /** The value a close completes it with, which also shows the expected result type. */
    public Object getPlaceholder() {
        return resultWhenClosed;
    }

    public boolean complete(Object result) {
        return set(result);
    }
}
