/*
 * Holds one public, mutable ViewModelStore reference named registry.
 */
package app.lifecycle.backpress;

public final class LifecycleHolder {

    public androidx.lifecycle.ViewModelStore registry;

}
