/*
 * Drives a SignInPage's display from the two callbacks of its sign-in request, chosen by mode.
 * Mode 0 receives a user code and shows it as text and as a QR code of the activation address,
 * both fading in. Any other mode receives the final Result and either shows the retry state or
 * navigates back and runs the page's completion action.
 */
package dev.prilaria.tv.account

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.QrCodeView
import java.net.URLEncoder

class SignInResultHandler(val page: SignInPage, val mode: Int) : (Any?) -> Any? {
    /**
     * The value is cast without a check, so a mode-0 handler must only receive a String and any
     * other mode only a Result.
     */
    override fun invoke(value: Any?): Any? = when (mode) {
        0 -> handleUserCode(value as String)
        else -> handleSignInResult(value as Result<*>)
    }

    private fun handleUserCode(userCode: String) {
        val page = page
        page.stopAnimations()
        (page.codeView as TextView).text = userCode
        // The QR encodes the activation URL with the user code pre-filled.
        val verificationUrl = "https://www.youtube.com/activate?user_code=" +
            URLEncoder.encode(userCode.trim(), "UTF-8")
        (page.qrView as QrCodeView).code = FadeInterpolator.qrCodeFor(verificationUrl)
        (page.codeView as View).alpha = 0f
        (page.codeView as View).animate().alpha(1f).setDuration(220L)
            .setInterpolator(FadeInterpolator.interpolator).start()
        (page.qrView as QrCodeView).alpha = 0f
        (page.qrView as QrCodeView).animate().alpha(1f).setDuration(220L)
            .setInterpolator(FadeInterpolator.interpolator).start()
    }

    private fun handleSignInResult(result: Result<*>) {
        val page = page
        // Clearing the stored cancel handle first means a later reset or retry no longer cancels
        // this finished request.
        page.recommendationsCache = null
        page.stopAnimations()
        if (result.isFailure) {
            (page.codeView as TextView).text = "—— ——"
            (page.qrView as QrCodeView).code = null
            (page.statusView as TextView).setText(R.string.sign_in_failed)
            (page.retryView as View).setVisibility(View.VISIBLE)
            // On failure, focus is released to the retry button, which is now visible.
            page.publishFocus((page.retryView as View))
        } else {
            page.navigator.popPage()
            (page.actions as () -> Unit)()
        }
    }
}

/** The sign-in result handler, as the error callback that ends a failed sign-in names it. */
typealias AccountCallback = SignInResultHandler
