package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tasks the repository hands its parts; [kind] selects which. Kind 0 is the DeArrow cache's runner:
 * it runs each fetch task on the DeArrow worker pool. Kind 1 posts the task to a main-thread
 * handler.
 */
class RepositoryLambda(val repository: Any, val kind: Int) : (() -> Unit) -> Unit {
    override fun invoke(task: () -> Unit) {
        when (kind) {
            0 -> deArrowWorkers.execute(task)
            1 -> mainHandler.post(task)
        }
    }

    companion object {
        // The repository's handler runs on the main looper too.
        val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())

        // Small bounded pool for DeArrow lookups.
        @JvmField
        val deArrowWorkers: ExecutorService =
            Executors.newFixedThreadPool(2, NamedThreadFactory("dearrow", AtomicInteger()))
    }
}
