// Stands in for the legacy session's own controller holder as the media-button copy reaches it.
package app.compat;

import android.support.v4.media.session.MediaControllerCompat;

public class ControllerWrapper {
    public MediaControllerCompat controller;
}
