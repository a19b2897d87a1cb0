/*
 * Checks that StartPageReader stores the chosen start page so that new readers see it. With
 * nothing stored, or with a value the reader doesn't recognise, mode gives HOME.
 */
package dev.prilaria.tv.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartPageReaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun chosenStartPageIsKeptAndUnknownNamesFallBackToHome() {
        // Nothing stored yet, so mode gives HOME.
        assertEquals(StartPage.HOME, StartPageReader(context).mode())
        StartPageReader(context).setStartPage(StartPage.SUBSCRIPTIONS)
        assertEquals(StartPage.SUBSCRIPTIONS, StartPageReader(context).mode())
        // A lower-case "subscriptions" written straight into the "startup" preferences is not
        // recognised; commit writes it at once, so the next reader sees it.
        context.getSharedPreferences("startup", 0).edit().putString("start_page", "subscriptions").commit()
        assertEquals(StartPage.HOME, StartPageReader(context).mode())
    }
}
