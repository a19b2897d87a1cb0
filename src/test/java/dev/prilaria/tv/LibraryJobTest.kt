package dev.prilaria.tv

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
}
