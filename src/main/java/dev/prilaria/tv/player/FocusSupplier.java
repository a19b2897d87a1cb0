/*
 * Supplier whose kind picks the value: kind 0 asks the scope to pick a focus target, and any other
 * kind returns its first child.
 */
package dev.prilaria.tv.player;

import dev.prilaria.tv.focus.FocusScope;

/** Supplies the scope's focus target or its first child. */
public final class FocusSupplier implements kotlin.jvm.functions.Function0<Object> {
    public final FocusScope scope;
    public final int kind;

    public FocusSupplier(FocusScope scope, int kind) {
        this.kind = kind;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return scope.pickFocusTarget();
            default:
                // Evaluated on every call, so the result follows the scope's current children.
                return scope.getChildAt(0);
        }
    }
}
