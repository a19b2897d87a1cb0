// Stands in for media3-session's SessionResult as the legacy custom-command copy sends it: a result
// code and extras.
package app.dispatch2;

import android.os.Bundle;

public final class SessionResult {
    public final int resultCode;
    public final Bundle extras;

    public SessionResult(int resultCode) {
        this.resultCode = resultCode;
        this.extras = Bundle.EMPTY;
    }
}
