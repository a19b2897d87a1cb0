/*
 * The content repository's first task, posted to the account source's handler once every field is
 * wired: it runs [action] once, and a later run does nothing.
 */
package tasks

import dev.prilaria.tv.content.youtube.AccountSource
import java.util.concurrent.atomic.AtomicBoolean

class StartupTask(val pending: AtomicBoolean, val accounts: AccountSource, val action: () -> Any?) : Runnable {
    override fun run() {
        if (pending.getAndSet(false)) action()
    }
}
