// Stands in for media3's ErrorStateDrmSession: a DRM session that only reports its error.
package app.dispatch;

public final class BrowseParser implements EngineHandle {
    private final LookupAttempts error;

    public BrowseParser(LookupAttempts error) {
        this.error = error;
    }

    @Override
    public Throwable getError() {
        return error;
    }
}
