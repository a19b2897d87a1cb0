// Stands in for media3-session's legacy MediaSessionCompat as the legacy-stub copies reach it: its
// implementation (impl) and the androidx.media session the queue is published to.
package app.dispatch2;

import android.support.v4.media.session.MediaSessionCompat;

public class LegacySession {
    public Object impl;
    public MediaSessionCompat compat;
}
