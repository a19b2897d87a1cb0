// Stands in for androidx.activity's private ImmLeaksCleaner.Cleaner: what ComponentFactory kind 0
// found of InputMethodManager's served-view fields.
package app.lifecycle.backpress;

public abstract class ServedViewFields {
}
