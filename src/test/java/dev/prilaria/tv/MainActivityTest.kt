package dev.prilaria.tv

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MainActivityTest {
    /** The start: the home page's tabs, and the Recommended feed filled from the stand-in's catalogue. */
    @Test
    fun startShowsHomeFeed() = Remote().use { app ->
        val texts = app.texts()
        assertTrue(texts.toString(), "Recommended" in texts)
        assertTrue(texts.toString(), "Braised leeks" in texts)
    }
}
