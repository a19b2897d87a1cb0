// Stands in for media3-session's legacy ParcelableVolumeInfo (package-private parcel constructor):
// volume type, audio stream, control type, maximum and current volume.
package mediacompat;

import android.os.Parcel;

public final class AccountIdUtils {
    public final int volumeType;
    public final int audioStream;
    public final int controlType;
    public final int maxVolume;
    public final int currentVolume;

    public AccountIdUtils(Parcel source) {
        volumeType = source.readInt();
        controlType = source.readInt();
        maxVolume = source.readInt();
        currentVolume = source.readInt();
        audioStream = source.readInt();
    }
}
