/*
 * A Runnable whose step, fixed at construction, picks one of four jobs, and its three untyped
 * slots mean something different for each step. Step 0 runs a callable and posts the result to a
 * Handler, or null if the call failed. Step 1 polls the signed-in account state and reposts itself
 * every 32 ms until the account snapshot matches or five seconds pass. It then fires the
 * dispatcher callback once. Any step other than 0, 1 or 2 runs invokeOffThread.
 */
package workers

import android.os.Handler
import android.os.SystemClock
import com.dortevo.mediaserviceinterfaces.SignInService
import dev.prilaria.tv.content.youtube.AccountIds
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.ReadySelection
import dev.prilaria.tv.content.youtube.readySelection
import dev.prilaria.tv.content.youtube.toContentAccount
import dev.prilaria.tv.content.youtube.keyOf
import java.util.concurrent.atomic.AtomicBoolean
import org.chromium.net.impl.CronetUrlRequest
import tasks.TaskRunnable

class DeferredTask(
    @JvmField var dispatcher: Any?,
    @JvmField var target: Any?,
    @JvmField var payload: Any?,
    @JvmField val step: Int
) : java.lang.Runnable {

    override fun run() = when (step) {
        0    -> deliverResult()
        1    -> poll()
        2    -> flush()
        else -> invokeOffThread()
    }

    private fun deliverResult() {
        var result: Any? = null
        // Only Exception subclasses are swallowed, so an Error still escapes run. The result is
        // delivered on the handler's thread.
        try {
            result = (target as ResultCallable).call()
        } catch (e: Exception) {
            // A failed call is delivered as a null result.
        }
        val consumer = payload as ResultConsumer
        (dispatcher as Handler).post(TaskRunnable(2, consumer, result))
    }

    private fun poll() {
        val pending   = target as AtomicBoolean
        val selection = payload as AccountSource
        if (!pending.get()) return
        val service = selection.accountService.invoke() as SignInService
        val chosen  = service.getSelectedAccount()
        val resolver = selection.tokenProvider
        val cookies  = service.getAccounts()
        val total    = cookies?.size ?: 0
        val now      = SystemClock.uptimeMillis()
        val main     = selection.mainHandler
        val expected = resolver.expected
        val key      = AccountIds.keyOf(chosen)
        run settle@{
            // With no expected snapshot, the state settles at once unless the resolver counts as
            // signed in while no account key is selected. Only that case waits.
            if (expected == null && (key != null || !resolver.signedIn)) {
                resolver.signedIn = key != null
                resolver.waitStartedAt = -1L
                return@settle
            }
            if (expected != null) {
                val signedIn = chosen != null
                if (expected.accountCount == total && expected.signedIn == signedIn && expected.key == key) {
                    resolver.expected = null
                    resolver.signedIn = key != null
                    resolver.waitStartedAt = -1L
                    return@settle
                }
            }
            if (resolver.waitStartedAt < 0L) {
                resolver.waitStartedAt = now
            }
            // Keeps polling for up to five seconds until the accounts match.
            if (now - resolver.waitStartedAt < 5000L) {
                // Reads a fresh snapshot at most every 250 ms. Example: a read at 1000 sets
                // nextCheckAt to 1250, so the passes from 1032 to 1224 skip it and the pass at
                // 1256 reads again.
                if ((expected == null || total != 0) && now >= resolver.nextCheckAt) {
                    resolver.nextCheckAt = now + 250L
                    val fresh = AccountKeys.parseSnapshot(main.read() as String)
                    val signedIn = chosen != null
                    if (fresh.accountCount == total && fresh.signedIn == signedIn && fresh.key == key) {
                        resolver.expected = null
                        resolver.signedIn = key != null
                        resolver.waitStartedAt = -1L
                        return@settle
                    }
                }
                if (pending.get()) {
                    selection.handler.postDelayed(this, 32L)
                }
                return
            }
            // On timeout the expected snapshot is dropped and the current key decides signedIn. A
            // wait that starts at 1000 gives up on the first pass at or after 6000.
            resolver.expected = null
            resolver.signedIn = key != null
            resolver.waitStartedAt = -1L
        }
        // Only the run that flips the flag from true to false fires the callback, so it fires at
        // most once for each time the flag is set.
        if (!pending.compareAndSet(true, false)) return
        val account = if (chosen != null) AccountSource.toContentAccount(chosen) else null
        selection.readySelection = ReadySelection(account)
        // readySelection is visible only while the callback runs, and it is cleared even if the
        // callback throws.
        try {
            (dispatcher as Function0<*>).invoke()
        } finally {
            selection.readySelection = null
        }
    }

    private fun flush() {
        val holder = target as java.util.concurrent.atomic.AtomicReference<io.reactivex.disposables.Disposable>
        val disposable = (dispatcher as io.reactivex.Scheduler).scheduleDirect(payload as Runnable)
        io.reactivex.internal.disposables.DisposableHelper.setOnce(holder, disposable)
    }

    fun invokeOffThread() {
        val nativeGroup = dispatcher as CronetUrlRequest
        nativeGroup.d()
        val lock = nativeGroup.f
        // The check and the flag write share one lock, so two concurrent runs cannot both get past
        // it.
        synchronized(lock) {
            if (nativeGroup.h()) return
            nativeGroup.d = true
        }
        // Any Exception from the call goes to CronetUrlRequest.b together with the request,
        // instead of escaping run.
        try {
            nativeGroup.j.i(nativeGroup, target as w8.o_2, payload as String)
        } catch (e: Exception) {
            CronetUrlRequest.b(nativeGroup, e)
        }
    }

    constructor() : this(null, null, null, 0)

    constructor(pending: AtomicBoolean, selection: AccountSource, dispatcher: Function0<*>) : this(dispatcher, pending, selection, 1)
}
