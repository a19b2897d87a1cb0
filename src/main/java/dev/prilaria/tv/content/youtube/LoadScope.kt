package dev.prilaria.tv.content.youtube

/** The cancellation flag and waited time a loader runs under: the same thing as [CancellationToken]. */
typealias LoadScope = CancellationToken

/** Throws CancellationException once the scope is cancelled. */
fun LoadScope.checkActive() = throwIfCancelled()

/** Milliseconds the task waited before it started. */
val LoadScope.waitedMs: Long get() = startTime
val LoadScope.waitMillis: Long get() = startTime
