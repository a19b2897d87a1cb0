/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service

import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.googlecommon.service.oauth.YouTubeAccount
import com.dortevo.mediaserviceinterfaces.SignInService
import com.dortevo.mediaserviceinterfaces.oauth.Account
import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.sharedutils.prefs.GlobalPreferences
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plain stand-in of the device sign-in (not rebuilt): asks the sign-in host for a user code, waits
 * until it is activated, then stores the account the site names. Accounts are kept in
 * GlobalPreferences; the selected one's access token goes into every request.
 */
class YouTubeSignInService private constructor() : SignInService {
    private val listeners = CopyOnWriteArrayList<SignInService.OnAccountChange>()
    private val loaded = ArrayList<YouTubeAccount>()
    private var readStored = false

    /** The accounts; the stored ones are read once the app has opened the preferences. */
    @Synchronized
    private fun accounts(): MutableList<YouTubeAccount> {
        if (!readStored) {
            val prefs = GlobalPreferences.instance() ?: return loaded
            readStored = true
            for (entry in Helpers.splitArray(prefs.getMediaServiceAccountData()) ?: emptyArray()) {
                YouTubeAccount.from(entry)?.let { a -> if (a !in loaded) loaded.add(a) }
            }
        }
        return loaded
    }

    @Synchronized
    private fun persist() {
        GlobalPreferences.instance()?.setMediaServiceAccountData(Helpers.mergeArray(accounts().map { it.toString() }))
    }

    override fun signInObserve(): Observable<String> = Observable.create { emitter ->
        try {
            signIn(emitter)
        } catch (e: Exception) {
            // A cancelled sign-in (its thread interrupted) ends quietly.
            if (!emitter.isDisposed) emitter.onError(e)
        }
    }

    private fun signIn(emitter: ObservableEmitter<String>) {
        val code = postForm(OAUTH_URL + "device/code", FormBody.Builder()
            .add("client_id", CLIENT_ID).add("scope", SCOPE).build()) ?: throw IOException("no user code")
        val deviceCode = J.str(code, "device_code") ?: throw IOException("no device code")
        emitter.onNext(J.str(code, "user_code") ?: throw IOException("no user code"))
        val intervalMs = (J.at(code, "interval")?.asLong ?: 5L) * 1000
        val deadline = System.currentTimeMillis() + (J.at(code, "expires_in")?.asLong ?: 1800L) * 1000
        while (!emitter.isDisposed && System.currentTimeMillis() < deadline) {
            val token = postForm(OAUTH_URL + "token", FormBody.Builder()
                .add("client_id", CLIENT_ID).add("code", deviceCode)
                .add("grant_type", "http://oauth.net/grant_type/device/1.0").build())
                ?: throw IOException("token request failed")
            when (J.str(token, "error")) {
                null -> {
                    addAccount(token)
                    emitter.onComplete()
                    return
                }
                "authorization_pending", "slow_down" -> Thread.sleep(intervalMs)
                else -> throw IOException("sign-in refused: " + J.str(token, "error"))
            }
        }
        if (!emitter.isDisposed) throw IOException("user code expired")
    }

    /** Reads the account the new token belongs to and selects it. */
    private fun addAccount(token: JsonObject) {
        val access = J.str(token, "access_token") ?: throw IOException("no access token")
        val info = accountInfo("Bearer $access")
        val account = YouTubeAccount(info?.let { J.text(it, "accountName") }, info?.let { J.text(it, "accountByline") },
            info?.let { J.text(it, "channelHandle") }, info?.let { J.thumbnail(it, "accountPhoto") },
            info?.let { J.findFirst(it, "pageIdToken")?.let { p -> J.str(p, "pageIdToken") } }, J.str(token, "refresh_token"))
        account.accessToken = access
        account.expiresAtMs = System.currentTimeMillis() + (J.at(token, "expires_in")?.asLong ?: 3600L) * 1000
        synchronized(this) {
            val list = accounts()
            list.find { it == account }?.let { account.merge(it); list.remove(it) }
            list.add(account)
        }
        selectAccount(account)
    }

    /** The signed-in item of the account list, or the first one. */
    private fun accountInfo(authorization: String): JsonObject? {
        val body = PostDataHelper.createQueryTV("\"accountReadMask\":{\"returnOwner\":true}")
        val request = Request.Builder().url("https://www.youtube.com/youtubei/v1/account/accounts_list")
            .header("Authorization", authorization).post(body.toRequestBody(JSON)).build()
        val json = execute(request) ?: return null
        val items = J.findAll(json, "accountItem")
        return items.firstOrNull { J.bool(it, "isSelected") } ?: items.firstOrNull()
    }

    override fun getSelectedAccount(): Account? = synchronized(this) { accounts().firstOrNull { it.isSelected } }

    override fun getAccounts(): List<Account> = synchronized(this) { ArrayList<Account>(accounts()) }

    /** Refreshes the selected account's access token once it ran out. */
    @Synchronized
    override fun checkAuth() {
        val account = accounts().firstOrNull { it.isSelected }
        if (account == null) {
            RetrofitOkHttpHelper.authorization = null
            return
        }
        if (account.accessToken == null || System.currentTimeMillis() > account.expiresAtMs - 60_000) {
            val token = account.refreshToken?.let {
                postForm(OAUTH_URL + "token", FormBody.Builder().add("client_id", CLIENT_ID)
                    .add("refresh_token", it).add("grant_type", "refresh_token").build())
            }
            account.accessToken = token?.let { J.str(it, "access_token") }
            account.expiresAtMs = System.currentTimeMillis() + (token?.let { J.at(it, "expires_in")?.asLong } ?: 3600L) * 1000
        }
        RetrofitOkHttpHelper.authorization = account.accessToken?.let { "Bearer $it" }
    }

    override fun selectAccount(account: Account?) {
        synchronized(this) {
            for (a in accounts()) a.setSelected(a == account)
            RetrofitOkHttpHelper.authorization = accounts().firstOrNull { it.isSelected }?.accessToken?.let { "Bearer $it" }
            persist()
        }
        notifyChange(account)
    }

    override fun removeAccount(account: Account?) {
        val selected: Account?
        synchronized(this) {
            accounts().remove(account)
            selected = accounts().firstOrNull { it.isSelected }
            if (selected == null) RetrofitOkHttpHelper.authorization = null
            persist()
        }
        notifyChange(selected)
    }

    override fun addOnAccountChange(listener: SignInService.OnAccountChange) {
        listeners.addIfAbsent(listener)
    }

    private fun notifyChange(account: Account?) {
        for (l in listeners) l.onAccountChanged(account)
    }

    private fun postForm(url: String, form: RequestBody): JsonObject? {
        val request = Request.Builder().url(url).post(form).build()
        RetrofitOkHttpHelper.addAuthSkip(request)
        return execute(request, acceptErrors = true)
    }

    /** The JSON answer; an error status with a JSON body counts when [acceptErrors] (OAuth errors). */
    private fun execute(request: Request, acceptErrors: Boolean = false): JsonObject? =
        RetrofitOkHttpHelper.getClient().newCall(request).execute().use { response ->
            val json = J.parse(response.body?.string())
            if (response.isSuccessful || acceptErrors && json?.has("error") == true) json else null
        }

    companion object {
        private const val OAUTH_URL = "https://oauth2.googleapis.com/"
        /** No client secret is kept here; the stand-in server does not ask for one. */
        private const val CLIENT_ID = "prilaria-tv"
        private const val SCOPE = "http://gdata.youtube.com https://www.googleapis.com/auth/youtube"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val INSTANCE = YouTubeSignInService()

        @JvmStatic
        fun instance(): YouTubeSignInService = INSTANCE

    }
}
