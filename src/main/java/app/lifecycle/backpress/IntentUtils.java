/*
 * Reads the nested Intent stored under the standard extra-intent key, or null.
 */
package app.lifecycle.backpress;

import android.content.Intent;

public abstract class IntentUtils {

    public static Object getIntentExtra(Intent intent) {
        return intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
    }

}
