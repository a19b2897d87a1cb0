/*
 * Produces, on each call, one value drawn from the repository, with the selector fixing which one.
 * The value can be the current account id, a service from the service manager, a preference flag,
 * the data client or its call factory, or the account list, and several selectors return the same
 * thing. The fallback instead resets watch-history sync for the current account, registers an
 * account-change listener and returns Unit.
 */
package dev.prilaria.tv

import app.collections.SparseBooleanArrayBuilder
import app.dispatch.SwitchTaskRunnable
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeWatchHistory
import kotlin.jvm.internal.Ref

// Zero-argument providers over [repository]; [i] selects which value is produced.
class DispatchSupplier(val repository: YouTubeContentRepository, val i: Int) : () -> Any? {
    // The forms callers use for the same value.
    fun get(): Any? = invoke()
    fun current(): Any? = invoke()
    fun execute(): Any? = invoke()

    override fun invoke(): Any? {
        when (i) {
            0 -> {
                return repository.accountStore.current()?.id
            }
            1 -> {
                return repository.serviceManager.getContentService()
            }
            2 -> {
                return repository.serviceManager.getMediaItemService()
            }
            3 -> {
                // Mode 0 is Context.MODE_PRIVATE. An absent key yields null, which the comparison
                // with true turns into false, so the result is true only when the flag was stored
                // as true.
                return repository.app.getSharedPreferences("appearance", 0)
                    .let { sp ->
                        if (sp.contains("dearrow")) sp.getBoolean("dearrow", false) else null
                    } == true
            }
            4 -> {
                return repository.app.getSharedPreferences("appearance", 0)
                    .let { sp ->
                        if (sp.contains("dearrow")) sp.getBoolean("dearrow", false) else null
                    } == true
            }
            5 -> {
                return repository.serviceManager.getSignInService()
            }
            6 -> {
                return repository.accountStore.current()?.id
            }
            7 -> {
                return repository.dataClient.callFactory()
            }
            8 -> {
                return repository.accountStore.stableVersion()
            }
            9 -> {
                return repository.dataClient.callFactory()
            }
            10 -> {
                return repository.accountStore.stableVersion()
            }
            11 -> {
                return repository.dataClient
            }
            12 -> {
                return repository.dataClient
            }
            13 -> {
                return repository.dataClient
            }
            14 -> {
                return repository.dataClient
            }
            15 -> {
                return repository.accountStore.stableVersion()
            }
            else -> {
                // The account id is held in a Ref so that the same holder object can be handed to
                // the change listener below.
                val accountRef = Ref.ObjectRef<Any?>()
                accountRef.element = repository.accountProvider.currentId()
                val accountId: String? = accountRef.element as String?
                val wh: YouTubeWatchHistory = repository.watchHistory
                // Any running sync is cancelled and cleared, and the last sync time is reset to 0,
                // before the cache entry is rebuilt for the account.
                wh.syncJob?.cancel()
                wh.syncJob = null
                wh.lastSyncAt = 0L
                // With no signed-in account, the cached entry is null, so neither the feedback
                // call nor the delayed task runs.
                wh.cachedAccount = accountId?.let { SparseBooleanArrayBuilder(it) }
                // The id is sent to the sign-in cache. A follow-up task carrying the history, the
                // entry and the id is posted on the repository handler 1000 ms later.
                if (accountId != null) YouTubeWatchHistory.SIGN_IN_CACHE.sendFeedback(accountId)
                (wh.cachedAccount)?.let { entry ->
                    repository.handler.postDelayed(SwitchTaskRunnable(wh, entry, accountId, 11), 1000L)
                }
                repository.accountStore.onChange(SwitchTask(24, repository, accountRef))
                // Cache warm-up runs last, after the change listener is registered.
                repository.serviceManager.warmUpCacheIfNeeded()
                return Unit
            }
        }
    }
}
