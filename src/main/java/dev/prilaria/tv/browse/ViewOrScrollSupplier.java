/*
 * Returns view when preferView is true and scrollView otherwise. The choice is fixed at
 * construction, and the result is null if the chosen reference was null.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;

import android.view.View;
import android.widget.ScrollView;

public final class ViewOrScrollSupplier implements Function0<Object> {
    public final boolean preferView;
    public final View view;
    public final ScrollView scrollView;
    public ViewOrScrollSupplier(boolean preferView, View view, ScrollView scrollView) {
        this.preferView = preferView;
        this.view = view;
        this.scrollView = scrollView;
    }
    
    @Override
    public final Object invoke() {
        return preferView ? (Object) view : (Object) scrollView;
    }
}
