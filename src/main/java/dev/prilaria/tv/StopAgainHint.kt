package dev.prilaria.tv

import android.view.KeyEvent

/** Key of the "press stop again" hint, so a second stop press within the hint's time confirms it. */
object StopAgainHint

/** The D-pad keys whose quick repeats turn on fast scrolling. */
val DPAD_KEYS = setOf(
    KeyEvent.KEYCODE_DPAD_UP,
    KeyEvent.KEYCODE_DPAD_DOWN,
    KeyEvent.KEYCODE_DPAD_LEFT,
    KeyEvent.KEYCODE_DPAD_RIGHT,
)
