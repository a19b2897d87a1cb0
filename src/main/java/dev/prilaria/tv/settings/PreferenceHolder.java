/*
 * Wraps one j0_2 instance, fixed at construction, as prefs.
 */
package dev.prilaria.tv.settings;

import app.dispatch.j0_2;

public final class PreferenceHolder {
    public final j0_2 prefs;

    public PreferenceHolder(j0_2 prefs) {
        this.prefs = prefs;
    }
}
