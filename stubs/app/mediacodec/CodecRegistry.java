// Stands in for media3's MediaCodecListCompat: the device's codec list.
package app.mediacodec;

import android.media.MediaCodecInfo;

public interface CodecRegistry {
    int getCodecCount();

    MediaCodecInfo getCodecInfo(int index);

    boolean isSecureCodec(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities);

    boolean isSoftwareOnly(String name, MediaCodecInfo.CodecCapabilities capabilities);
}
