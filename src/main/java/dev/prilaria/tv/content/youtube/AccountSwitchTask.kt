/*
 * Runs one account change against the sign-in service, removal for mode 0 and selection for any
 * other mode. Both paths bump the source's pending count and change version before the work and
 * release the pending count in a finally block. Both run the lookup, the change and the check
 * under the service's lock. The result is judged by comparing account keys with the requested id.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.SignInService
import dev.prilaria.tv.content.Account2

/**
 * Mode 0 removes the account from the sign-in service, any other mode selects it. Both verify the result afterwards.
 */
class AccountSwitchTask(
    val context: AccountSource,
    val accountInfo: Account2,
    val mode: Int,
) : () -> Any? {

    private fun removeAccount() {
        // Both counters rise before the try, so the endPending call in finally always matches this
        // increment, even when lookup or the check throws.
        context.pendingCount.incrementAndGet()
        context.changeVersion.incrementAndGet()
        try {
            val service = context.accountService.get() as SignInService
            // Holding the service lock keeps other threads locking the same object from changing
            // the account list between lookup, removal and the check.
            synchronized(service) {
                val account = AccountSource.findAccount(service, accountInfo)
                val before = service.accounts ?: emptyList()
                check(before.none { it !== account && it == account && AccountKeys.keyFor(it) != accountInfo.id })
                service.removeAccount(account)
                val after = service.accounts ?: emptyList()
                // Success means no remaining account maps to the requested id, so two entries
                // sharing one key both have to be gone.
                check(after.none { AccountKeys.keyFor(it) == accountInfo.id }) { "account was not removed" }
            }
        } finally {
            context.endPending()
        }
    }

    private fun selectAccount() {
        context.pendingCount.incrementAndGet()
        context.changeVersion.incrementAndGet()
        try {
            val service = context.accountService.get() as SignInService
            synchronized(service) {
                val account = AccountSource.findAccount(service, accountInfo)
                service.selectAccount(account)
                // The selection counts as applied only when the selected account's key equals the
                // requested id; otherwise an IllegalStateException carries the message.
                check(AccountKeys.keyFor(service.selectedAccount) == accountInfo.id) {
                    "account selection was not applied"
                }
            }
        } finally {
            context.endPending()
        }
    }

    /**
     * Any mode other than 0 selects, so a mode of 1 or -1 behaves the same.
     */
    override fun invoke(): Any? = if (mode == 0)
        removeAccount()
    else
        selectAccount()
}
