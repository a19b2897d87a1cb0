// The step DispatchTask kind 13 runs on a latch: the supplier runs, then the latch releases one
// waiter, also when the supplier throws.
package app.dispatch

import java.util.concurrent.CountDownLatch
import java.util.function.Supplier

fun CountDownLatch.a(task: Supplier<*>) {
    try {
        task.get()
    } finally {
        countDown()
    }
}
