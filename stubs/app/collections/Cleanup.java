// Stands in for the release of a pending media3-session connection request.
package app.collections;

import app.dispatch2.LookupAttempts;

public final class Cleanup {
    private Cleanup() {
    }

    public static void release(LookupAttempts attempts) {
        attempts.released = true;
    }
}
