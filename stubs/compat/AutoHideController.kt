// Stands in for the desugared ExecutorService.close (Java 19) that the close helper calls: shut
// down, wait for the tasks to end, and on interruption stop them and keep the interrupt.
package compat

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

object AutoHideController {
    @JvmStatic
    fun shutdown(executor: ExecutorService) {
        var terminated = executor.isTerminated
        if (terminated) return
        executor.shutdown()
        var interrupted = false
        while (!terminated) {
            try {
                terminated = executor.awaitTermination(1L, TimeUnit.DAYS)
            } catch (e: InterruptedException) {
                if (!interrupted) {
                    executor.shutdownNow()
                    interrupted = true
                }
            }
        }
        if (interrupted) Thread.currentThread().interrupt()
    }
}
