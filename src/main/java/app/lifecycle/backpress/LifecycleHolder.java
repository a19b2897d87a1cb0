/*
 * Holds one public, mutable l0.w_2 reference named registry.
 */
package app.lifecycle.backpress;

public final class LifecycleHolder {

    public l0.w_2 registry;

}
