/*
 * Derives a stable hex SHA-256 key for each YouTube account and caches it per account object.
 * keyFor first scans the weakly held entries by object identity, and only on a miss calls
 * computeKey and stores the result. Different objects with equal fields still get the same key,
 * each cached in its own entry.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.googlecommon.service.oauth.YouTubeAccount
import com.dortevo.mediaserviceinterfaces.oauth.Account
import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * Mapuje obiekt [YouTubeAccount] na stabilny klucz konta (SHA-256 zapisany szesnastkowo).
 *
 * Klucz bierze sie kolejno z `pageIdToken`, handle kanalu, adresu `email`, a gdy ich brak
 * z `refreshToken` i nazwy konta.
 */
object AccountKeys {
    /**
     * Guarded by its own monitor; entries whose account was collected are removed during lookups.
     */
    private val entries = ArrayList<AccountKeyRef>()

    /** [keyFor] under the name the account checks call it by. */
    fun idOf(account: Account?): String? = keyFor(account)
    /** The stored account list as a snapshot: count, whether one is selected, and its key. */
    fun parseSnapshot(raw: String?): SelectionState = YouTubeResponseParser.parseAccountList(raw)

    fun keyFor(account: Account?): String? {
        val ytAcc = account as? YouTubeAccount ?: return null
        // Non-YouTube accounts and empty accounts get no key.
        if (ytAcc.isEmpty) return null

        // Szybka sciezka: szukamy po tozsamosci obiektu
        synchronized(entries) {
            // Walking backwards lets removeAt(i) drop dead entries without shifting the indices
            // still to be visited.
            for (i in entries.lastIndex downTo 0) {
                val ref = entries[i]
                val existing = ref.accountRef.get()
                if (existing === ytAcc) return ref.key
                // posprzataj martwe wpisy w locie
                if (existing == null) entries.removeAt(i)
            }

            // Klucz liczony raz na obiekt konta i zapamietany przez slaba referencje.
            val key = computeKey(ytAcc.pageIdToken, ytAcc.channelName, ytAcc.email, ytAcc.name, ytAcc.refreshToken)
            entries.add(AccountKeyRef(WeakReference(ytAcc), key))
            return key
        }
    }

    fun computeKey(
        pageIdToken: String?,
        channelHandle: String?,
        email: String?,
        accountName: String?,
        refreshToken: String?,
    ): String {
        val sha256 = MessageDigest.getInstance("SHA-256")
        val cleanEmail = email?.trim()?.lowercase()?.takeIf { it.indexOf('@') > 0 && ' ' !in it }
        val cleanHandle = channelHandle?.trim()?.lowercase()?.takeIf { it.startsWith('@') && it.length > 1 }
        if (!pageIdToken.isNullOrBlank()) {
            // Each branch hashes its own tag first, so keys from different sources cannot collide
            // on equal text.
            sha256.updateDigest("page")
            sha256.updateDigest(pageIdToken)
            sha256.updateDigest(cleanEmail ?: "")
        } else if (cleanHandle != null) {
            sha256.updateDigest("channel")
            sha256.updateDigest(cleanHandle)
            sha256.updateDigest(cleanEmail ?: "")
        } else if (cleanEmail != null) {
            sha256.updateDigest("account")
            sha256.updateDigest(cleanEmail)
        } else {
            sha256.updateDigest("login")
            sha256.updateDigest(refreshToken ?: "")
            sha256.updateDigest(accountName ?: "")
        }

        val hash = sha256.digest()
        val hex = StringBuilder(hash.size * 2)
        for (b in hash) {
            // For byte -85 (0xAB), masking gives 171, the high nibble 10 writes 'a' and the low
            // nibble 11 writes 'b'.
            hex.append("0123456789abcdef"[(b.toInt() and 0xFF) shr 4])
            hex.append("0123456789abcdef"[b.toInt() and 0x0F])
        }
        return hex.toString()
    }

    fun MessageDigest.updateDigest(text: String) {
        update(text.toByteArray(Charsets.UTF_8))
        // The zero byte ends each field, so ('ab','c') and ('a','bc') hash differently.
        update(0)
    }
}

/** The account keys under the name the watch-next pages check accounts by. */
typealias AccountIds = AccountKeys
