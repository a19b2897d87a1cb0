package dev.prilaria.tv

import android.os.Looper
import android.view.KeyEvent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LibraryJobTest {
    /** A guest's Subscriptions section shows the all-channels column and its sign-in prompt. */
    @Test
    fun guestSubscriptionsAskForSignIn() = Remote().use { app ->
        app.pick("Subscriptions")
        val texts = app.texts()
        assertTrue(texts.toString(), "All channels" in texts)
        assertTrue(texts.toString(), "Sign in" in texts)
    }

    /** A guest's Library section opens on its tabs, History first, showing the (empty) local watch history. */
    @Test
    fun guestLibraryShowsTabs() = Remote().use { app ->
        app.pick("Library")
        val texts = app.texts()
        assertTrue(texts.toString(), "History" in texts && "Watch later" in texts)
        assertTrue(texts.toString(), "No watch history" in texts)
    }

    /** A guest's Watch later tab asks for sign-in instead of offering a retry. */
    @Test
    fun guestWatchLaterOffersSignIn() = Remote().use { app ->
        app.pick("Library")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val texts = app.texts()
        assertTrue(texts.toString(), "Sign in to see this" in texts && "Sign in" in texts && "Retry" !in texts)
    }

    /** A video played from the home feed is listed in the guest's History tab afterwards. */
    @Test
    fun historyListsWatchedVideo() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val card = app.focusedText()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        app.settle()
        app.key(KeyEvent.KEYCODE_BACK)
        app.pick("Library")
        val texts = app.texts()
        assertTrue("$texts / $card", "No watch history" !in texts && texts.any { it.length > 3 && it in card && it != "History" })
    }
}
