// Stands in for media3's package-private audio focus manager as SwitchRunnable kind 3 reaches it:
// the listener that takes the platform's focus changes.
package app.compat

import android.media.AudioManager

class AudioFocusHolder(val listener: AudioManager.OnAudioFocusChangeListener)
