// Stands in for media3's MediaSourceEventListener.EventDispatcher.ListenerAndHandler as the
// dispatch copy reads it: the owner whose dispatcher gets the downstream format change.
package app.playback;

import app.media.MediaFormat2;

public final class PlaybackListenerHolder {
    public Owner owner;

    public interface Owner {
        Dispatcher getDispatcher();
    }

    public interface Dispatcher {
        void handleFormat(Integer id, MediaFormat2 format, int windowIndex);
    }
}
