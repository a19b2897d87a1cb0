package dev.prilaria.tv

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SignInJobTest {
    /**
     * Signed out, the library's account button opens the device sign-in page with a code; once the
     * phone approves it the app is signed in as that account: MainActivity is rebuilt for it and
     * shows the home feed again.
     */
    @Test
    fun signInWithDeviceCode() = Remote().use { app ->
        app.accountButton()
        val code = app.texts().firstOrNull { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        assertTrue(app.texts().toString(), code != null)
        app.post("/activate", "user_code=$code&account=Sam Second")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        assertTrue(app.activity !== app.first)
        assertTrue(app.texts().toString(), code !in app.texts() && "Braised leeks" in app.texts())
    }
}
