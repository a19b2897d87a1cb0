// Stands in for Guava's AbstractFuture as the switch-task copy completes it: its state, which is a
// Cancelled marker once it is cancelled, and complete (set).
package futures

class Future2 : app.socket.FutureTask2() {
    val state: Any? get() = if (isCancelled) Cancelled() else null

    fun complete(value: Any?) = set(value)
}

/** AbstractFuture's Cancellation marker. */
class Cancelled
