// Stands in for androidx.profileinstaller's DiagnosticsCallback result report: a result code and its
// cause.
package app.callbacks;

public interface Handler2 {
    void dispatch(int resultCode, Object error);
}
