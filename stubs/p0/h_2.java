// Stands in for media3's internal Util helpers under this name: A upper-cases a country code, h
// gives the AudioManager of a context.
package p0;

import android.content.Context;
import android.media.AudioManager;
import java.util.Locale;

public final class h_2 {
    private h_2() {}

    public static String A(String text) {
        return text == null ? null : text.toUpperCase(Locale.ROOT);
    }

    public static AudioManager h(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
