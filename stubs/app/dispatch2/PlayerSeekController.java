// Stands in for media3's AudioCapabilitiesReceiver as its HDMI-plug receiver copy calls it (the
// fields and onNewAudioCapabilities are private there): the audio attributes (seekTask) and routed
// device (commitTask) it was made with, and the capabilities it last saw.
package app.dispatch2;

import androidx.media3.exoplayer.audio.AudioCapabilities;

import java.util.Collections;
import java.util.List;

public class PlayerSeekController {
    public Object seekTask;
    public Object commitTask;
    public AudioCapabilities audioCapabilities;

    public List<?> getSupportedChannelMasks() {
        return Collections.emptyList();
    }

    public void setAudioCapabilities(AudioCapabilities capabilities) {
        audioCapabilities = capabilities;
    }

    /**
     * Called after an audio device change to re-read the capabilities; this stand-in keeps no
     * context to read them from, so the last capabilities seen stay in place.
     */
    public void refreshAudioCapabilities() {
    }
}
