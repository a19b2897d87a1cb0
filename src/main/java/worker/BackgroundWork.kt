/*
 * The shared pool the stream source runs its lookups and session setup on.
 */
package worker

import dev.prilaria.tv.content.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object BackgroundWork {
    @JvmField
    val shared: ExecutorService = Executors.newCachedThreadPool(NamedThreadFactory("background", AtomicInteger()))
}
