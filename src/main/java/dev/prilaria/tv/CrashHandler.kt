/*
 * Saves a crash report for an uncaught exception and then passes the exception on to the previous
 * handler. It also records whether the crashing thread is the one given at construction.
 */
package dev.prilaria.tv

class CrashHandler(
    private val reporter: CrashReporter,
    private val thread: Thread,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        // Any failure here, including a failed cast, leaves the screen null.
        val screen = runCatching { CrashReporter.screenSupplier?.invoke() }.getOrNull()
        // Failures while saving are swallowed so the default handler still runs.
        runCatching {
            reporter.saveCrash(
                throwable = e,
                isMainThread = t === thread,
                screen = screen,
                timeMillis = System.currentTimeMillis()
            )
        }
        defaultHandler?.uncaughtException(t, e)
    }
}
