/*
 * Keeps the per-instance account view used by content requests, plus a StreamToken that
 * construction takes from, or adds to, a cache shared across instances and keyed by the sign-in
 * service. Reads of the current account prefer the main-thread session. A version counter paired
 * with a pending-write count lets any thread tell whether data stayed unchanged across a read.
 */
package dev.prilaria.tv.content.youtube

import android.os.Handler
import android.os.Looper
import com.dortevo.mediaserviceinterfaces.SignInService
import com.dortevo.mediaserviceinterfaces.oauth.Account
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.browse.Canceller
import dev.prilaria.tv.content.AccountInfo
import dev.prilaria.tv.content.ContentMarker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Account state for content requests. The [StreamToken] is shared by every
 * instance that uses the same sign-in service.
 */
class AccountSource(
    val accountService: DispatchSupplier,
    val accountData: ActionDispatcher,
) : ContentMarker {
    var currentSession: ReadySelection? = null
    val mainHandler = AccountHandler(this)
    val pendingCallbacks = LinkedHashSet<() -> Unit>()
    val changeVersion = AtomicLong()
    val pendingCount = AtomicInteger()
    val accountCache: StreamToken

    init {
        val shared = sharedCache
        // Locked because every instance reads and fills the same map. The provider is called only
        // when this service has no entry yet, and its result is cast to String, which throws for
        // any other type.
        accountCache = synchronized(shared) {
            var fallback = if (shared.isEmpty()) StreamToken(accountData() as String) else null
            val service = accountService.get()
            var entry = shared[service]
            if (entry == null) {
                if (fallback == null) fallback = StreamToken(accountData() as String)
                shared[service] = fallback!!
                entry = fallback
            }
            entry
        }
        (accountService.get() as SignInService).addOnAccountChange(AccountChangeListener(this))
    }

    fun currentAccount(): AccountInfo? {
        // Off the main thread, or with no session, the sign-in service's selected account is used
        // instead.
        if (Looper.myLooper() == mainHandler.looper) currentSession?.let { return it.owner }
        return (accountService.get() as SignInService).selectedAccount?.toAccountInfo()
    }

    fun listAccounts() = (accountService.get() as SignInService).accounts.orEmpty()
        .mapNotNull { it.toAccountInfo() }

    // The names the rest of the app reads this source under.
    val handler: Handler get() = mainHandler
    /** The wait for the sign-in service to match the stored account list (the account poll's state). */
    val tokenProvider: AccountWait get() = AccountWait(accountCache)
    val value: AccountInfo? get() = currentAccount()
    fun current(): AccountInfo? = currentAccount()
    fun e(): AccountInfo? = currentAccount()
    fun currentId(): String? = currentAccount()?.id
    /** The current account with the version it was read at, or null while a write is pending. */
    fun get(): VideoOwner? = stableVersion()?.let { v -> VideoOwner(v, currentId()).takeIf { stableVersion() == v } }
    fun accounts(): List<AccountInfo> = listAccounts()
    fun onChange(callback: () -> Unit): Canceller = addListener(callback)

    /** endWrite under the name the account actions call it by. */
    fun endPending() = endWrite()

    fun endWrite() {
        // Bumping the version before dropping the pending count closes a gap: in the other order a
        // reader could see zero pending while the version still held its old value, and report
        // changed data as stable.
        changeVersion.incrementAndGet()
        pendingCount.decrementAndGet()
    }

    /** Any thread. Returns the version only when no write is pending and it
     * stayed the same across the read. */
    fun stableVersion(): Long? {
        val start = changeVersion.get()
        // Example: version 5 is read, then a write ends and makes it 6, so the recheck fails and
        // null is returned.
        return start.takeIf { pendingCount.get() == 0 && changeVersion.get() == it }
    }

    fun addListener(callback: () -> Unit): Canceller {
        pendingCallbacks.add(callback)
        return Canceller(13, this, callback)
    }

    companion object {
        /**
         * Keys are weakly held, so an entry goes away once its service is otherwise unreachable.
         */
        val sharedCache = WeakHashMap<Any, StreamToken>()

        /** The account's key, as [AccountKeys] derives it. */
        fun accountId(account: Account): String? = AccountKeys.keyFor(account)

        fun Account.toAccountInfo(): AccountInfo? {
            val id = accountId(this) ?: return null
            // Accounts with no id give null, and the name falls back to the email, then an empty
            // string. An avatar URL is trimmed and made https when it starts with //. It is kept
            // only for https with no user info, port unset or 443, on the listed domains or their
            // subdomains, and a malformed URL yields null.
            return AccountInfo(id, name ?: email ?: "", email, avatarImageUrl
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { if (it.startsWith("//")) "https:$it" else it }
                ?.let { raw ->
                    try {
                        val uri = URI(raw)
                        val host = uri.host?.lowercase(Locale.ROOT)
                        raw.takeIf {
                            uri.scheme == "https" && uri.userInfo == null &&
                                (uri.port == -1 || uri.port == 443) &&
                                (host == "googleusercontent.com" || host?.endsWith(".googleusercontent.com") == true ||
                                    host == "ggpht.com" || host?.endsWith(".ggpht.com") == true)
                        }
                    } catch (ignored: URISyntaxException) { null }
                })
        }

        /** Runs [supplier] on the IO scheduler and delivers its result to [callback] on the main thread. */
        fun fetchAccountsAsync(callback: (Result<Any>) -> Unit, supplier: () -> Any) {
            // The value lambda wraps success and the error lambda wraps failure, so the callback
            // sees one Result type either way.
            Observable.fromCallable(Callable { supplier() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { value: Any -> callback(Result.success(value)) },
                    { error: Throwable -> callback(Result.failure(error)) },
                )
        }

        fun findAccount(service: SignInService, wanted: AccountInfo): Account {
            val accounts = service.accounts.orEmpty()
            // Matching is by accountId, and an account no longer listed raises
            // IllegalStateException.
            return accounts.firstOrNull { accountId(it) == wanted.id }
                ?: error("account is gone")
        }
    }
}

/** The account source under the name the content repository wires it by. */
typealias AccountWatcher = AccountSource

/** The account source's main-thread handler; read() gives the stored account list the poll compares with. */
class AccountHandler(val source: AccountSource) : Handler(Looper.getMainLooper()) {
    fun read(): Any? = source.accountData()
}

/**
 * The shared StreamToken as the account poll reads it: the snapshot it waits for, whether the
 * account counts as signed in, when the wait started (-1 when none) and when the next read is due.
 */
class AccountWait(val token: StreamToken) {
    var expected: SelectionState?
        get() = token.token
        set(value) { token.token = value }
    var signedIn: Boolean
        get() = token.isValid
        set(value) { token.isValid = value }
    var waitStartedAt: Long
        get() = token.lastRefreshed
        set(value) { token.lastRefreshed = value }
    var nextCheckAt: Long
        get() = token.expiresAt
        set(value) { token.expiresAt = value }
}
