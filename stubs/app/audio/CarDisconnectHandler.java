// Stands in for media3's AudioCapabilities.getCapabilitiesInternal (package-private there) as the
// HDMI-plug receiver copy calls it; the public getCapabilities reads the same sticky HDMI intent.
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

import androidx.media3.exoplayer.audio.AudioCapabilities;

import java.util.List;

import app.model.PlaybackAttributes;

public final class CarDisconnectHandler {
    private CarDisconnectHandler() {
    }

    public static AudioCapabilities fromBroadcast(Context context, Intent intent, PlaybackAttributes attributes,
            AudioDeviceInfo routedDevice, List<?> channelMasks) {
        return AudioCapabilities.getCapabilities(context,
                attributes != null ? attributes.attributes : androidx.media3.common.AudioAttributes.DEFAULT, routedDevice);
    }
}
