/*
 * The signed-in account's subscription list, loaded for the current owner and kept for a few
 * minutes so channel pages can answer "subscribed?" without a new request.
 */
package dev.prilaria.tv.content

class SubscriptionDirectory(
    val ownerProvider: () -> Any?,
    val mainThreadRunner: (() -> Unit) -> Unit,
    val loader: (Any?, Any?) -> Any?,
) {
    /** The last list loaded, with the owner it belongs to and when it goes stale. */
    @Volatile var cached: SubscriptionSet? = null

    fun currentOwner(): Owner? = ownerProvider() as Owner?

    /** The kept list, whose ids a follow or unfollow edits in place. */
    val followed: SubscriptionSet? get() = cached
    /** The kept list, which goes stale once a follow changes what its videos were built from. */
    val pendingRefresh: SubscriptionSet? get() = cached
    /** Marks [set] stale, so the next lookup loads the list again. */
    fun refresh(set: SubscriptionSet) { set.expiresAt = 0L }

    fun mainThread(task: Runnable) = mainThreadRunner { task.run() }

    /** Loads the current owner's subscriptions; a signed-out owner fails with SIGN_IN_REQUIRED. */
    @Suppress("UNCHECKED_CAST")
    fun load(done: (Any?) -> Any?): CancelableJob {
        val owner = currentOwner()
        if (owner == null) {
            mainThread { done(Result.failure<SubscriptionSet>(ContentException(ErrorKind.SIGN_IN_REQUIRED))) }
            return CancelableJob {}
        }
        return loader(owner) { result: Any? ->
            (result as Result<SubscriptionSet>).getOrNull()?.let {
                it.owner = owner
                it.expiresAt = android.os.SystemClock.elapsedRealtime() + FRESH_MS
                cached = it
            }
            done(result)
        } as CancelableJob
    }

    companion object {
        const val FRESH_MS = 5 * 60_000L
    }
}
