/*
 * Wraps the content-locale preferences, fixed at construction, as store.
 */
package dev.prilaria.tv.settings;

import android.content.Context;
import app.PrefsStore;

public final class PreferenceHolder {
    public final PrefsStore store;

    public PreferenceHolder(PrefsStore store) {
        this.store = store;
    }

    /** The "content_locale" preferences of the context. */
    public PreferenceHolder(Context context) {
        this(new PrefsStore(context, "content_locale"));
    }
}
