/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.googlecommon.service.oauth

import com.dortevo.mediaserviceinterfaces.oauth.Account
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** A signed-in account and its tokens; stored as one JSON object per account. */
class YouTubeAccount(
    private var name: String?,
    private var email: String?,
    var channelName: String?,
    private var avatarImageUrl: String?,
    var pageIdToken: String?,
    var refreshToken: String?,
) : Account {
    @Volatile
    var accessToken: String? = null

    @Volatile
    var expiresAtMs: Long = 0

    private var selected = false

    override fun getName() = name
    override fun getEmail() = email
    override fun getAvatarImageUrl() = avatarImageUrl
    override fun isSelected() = selected
    override fun isEmpty() = refreshToken.isNullOrEmpty()

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /** Fills what this account lacks from [other], the same account stored earlier. */
    fun merge(other: YouTubeAccount?) {
        other ?: return
        if (name == null) name = other.name
        if (email == null) email = other.email
        if (channelName == null) channelName = other.channelName
        if (avatarImageUrl == null) avatarImageUrl = other.avatarImageUrl
        if (pageIdToken == null) pageIdToken = other.pageIdToken
        if (refreshToken == null) refreshToken = other.refreshToken
        selected = selected || other.selected
    }

    /** The same account: same e-mail (or name) and same page (brand channel). */
    override fun equals(other: Any?): Boolean =
        other is YouTubeAccount && (email ?: name) == (other.email ?: other.name) && pageIdToken == other.pageIdToken

    override fun hashCode(): Int = ((email ?: name)?.hashCode() ?: 0) * 31 + (pageIdToken?.hashCode() ?: 0)

    override fun toString(): String = JsonObject().apply {
        addProperty("name", name)
        addProperty("email", email)
        addProperty("channelName", channelName)
        addProperty("avatar", avatarImageUrl)
        addProperty("pageIdToken", pageIdToken)
        addProperty("refreshToken", refreshToken)
        addProperty("selected", selected)
    }.toString()

    companion object {
        /** Reads an account stored by [toString]; null for anything else. */
        @JvmStatic
        fun from(spec: String?): YouTubeAccount? {
            val o = try {
                spec?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
            } catch (e: RuntimeException) {
                null
            } ?: return null
            fun s(key: String) = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            return YouTubeAccount(s("name"), s("email"), s("channelName"), s("avatar"), s("pageIdToken"), s("refreshToken"))
                .also { it.selected = o.get("selected")?.takeIf { e -> e.isJsonPrimitive }?.asBoolean == true }
        }
    }
}
