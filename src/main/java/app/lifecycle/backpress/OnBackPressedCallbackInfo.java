/*
 * Value object pairing a DispatchState callback with its MainActivity owner, equal when both parts
 * are equal.
 */
package app.lifecycle.backpress;

import app.dispatch.DispatchState;

import dev.prilaria.tv.MainActivity;

public final class OnBackPressedCallbackInfo {

    public final DispatchState callback;
    public final MainActivity owner;

    public OnBackPressedCallbackInfo(DispatchState callback, MainActivity owner) {
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OnBackPressedCallbackInfo) {
                OnBackPressedCallbackInfo onBackPressedCallbackInfo = (OnBackPressedCallbackInfo) obj;
                // Both fields are dereferenced here and in hashCode, so neither may be null.
                if (this.callback.equals(onBackPressedCallbackInfo.callback) && this.owner.equals(onBackPressedCallbackInfo.owner)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields equals compares, so equal instances always get equal
        // hashes; the callback hash is scaled by 31 before the owner hash is added.
        return this.owner.hashCode() + (this.callback.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "OnBackPressedCallbackInfo(callback=" + this.callback + ", owner=" + this.owner + ")";
    }
}
