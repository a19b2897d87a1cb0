/*
 * Acts as a result callback for AccountPage. Kind 0 closes the host unless a switch is pending,
 * then opens the device sign-in page to add an account.
 * The other kinds reset dirty so another attempt can start, then report the matching failure
 * message.
 */
package dev.prilaria.tv.account

import android.view.View
import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.MainActivityProvider
import dev.prilaria.tv.R

internal class AccountResultHandler(
    private val account: AccountPage,
    // 0: close on click and add an account, 1: switch failed, otherwise sign-out failed.
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                if (!account.dirty) {
                    account.navigator.popPage()
                    // Add account: the device sign-in page, beside the signed-in account.
                    MainActivityProvider((p1 as View).context as MainActivity, 4)()
                }
            }
            1 -> {
                account.dirty = false
                account.onEvent(R.string.account_switch_failed, p1 as Result<*>)
            }
            else -> {
                account.dirty = false
                account.onEvent(R.string.account_sign_out_failed, p1 as Result<*>)
            }
        }
    }
}
