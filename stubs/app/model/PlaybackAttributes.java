// Stands in for the audio attributes media3's AudioCapabilitiesReceiver keeps (a private field
// there): media3's AudioAttributes.
package app.model;

import androidx.media3.common.AudioAttributes;

public class PlaybackAttributes {
    public final AudioAttributes attributes;

    public PlaybackAttributes(AudioAttributes attributes) {
        this.attributes = attributes;
    }
}
