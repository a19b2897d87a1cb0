// Stands in for androidx.activity's private ImmLeaksCleaner.FailedInitializationCleaner: the fields
// could not be reflected.
package app.lifecycle.backpress;

public final class NoServedViewFields extends ServedViewFields {
    public static final NoServedViewFields INSTANCE = new NoServedViewFields();

    private NoServedViewFields() {
    }
}
