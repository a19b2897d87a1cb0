/*
 * Pulls text, link URLs and continuation tokens out of YouTube response JSON read token by token
 * through e4.a_2, and filters link URLs before storing them. Each read method checks that the next
 * value has the shape it expects, walks only the keys it knows and passes every other value to
 * X(). readCommandText hands each onTap value to readCommandUrl, which relies on readUrlEndpoint,
 * readCommandMetadataUrl and readString. collectContinuationLinks works on strings that have
 * already been read.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ChannelLink
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder

// Readers below use e4.a_2, whose S() reports the next token: 1 opens an array, 3 opens an object.
object ContinuationParser {
    val continuationActions = setOf("appendContinuationItemsAction", "reloadContinuationItemsCommand")

    /**
     * Adds one ChannelLink to destination only when label and url are non-blank and url ends up as
     * an accepted https address; every rejection returns without adding or throwing.
     */
    @Throws(UnsupportedEncodingException::class)
    fun collectContinuationLinks(
        label: String?,
        url: String?,
        baseUrl: URI,
        destination: ArrayList<ChannelLink>,
        seen: HashSet<String>,
    ) {
        val cleanLabel: String = label?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val cleanUrl: String = url?.trim()?.takeIf { it.isNotEmpty() } ?: return
        var resolved: URI = try {
            // Only a url containing '/' is resolved against baseUrl; one without, such as "watch",
            // becomes a relative URI with no scheme and is dropped by the https check below.
            if (cleanUrl.contains('/')) baseUrl.resolve(cleanUrl) else URI(cleanUrl)
        } catch (e: URISyntaxException) {
            return
        } catch (e: IllegalArgumentException) {
            return
        }
        // A YouTube redirect link is unwrapped to its q parameter. For the query
        // "event=x&q=abc%20d", target is "q=abc%20d", encoded is "abc%20d" and decoded is "abc d",
        // which URI rejects, so nothing is added.
        if (resolved.isYoutubeRedirect()) {
            val query: String = resolved.rawQuery ?: return
            val target: String = query.split('&').firstOrNull { it.substringBefore('=') == "q" } ?: return
            // A bare "q" or "q=" yields an empty value and ends the call.
            val encoded: String = target.substringAfter('=', "").takeIf { it.isNotEmpty() } ?: return
            val decoded: String = try {
                // Malformed escapes such as "%zz" make URLDecoder throw IllegalArgumentException,
                // which ends the call.
                URLDecoder.decode(encoded, "UTF-8")
            } catch (e: IllegalArgumentException) {
                return
            }
            resolved = try {
                URI(decoded)
            } catch (e: URISyntaxException) {
                return
            }
        }
        val scheme: String? = resolved.scheme
        var normalizedUrl: String? = null
        // A URL is kept only if it is https in any case, has a non-empty host and no user info, is
        // not another redirect and is at most 1024 ASCII characters; a redirect that unwraps to a
        // second redirect is rejected.
        if (scheme != null && scheme.equals("https", ignoreCase = true)) {
            val host: String? = resolved.host
            if (host != null && host.isNotEmpty() && resolved.userInfo == null && !resolved.isYoutubeRedirect()) {
                // toASCIIString percent-encodes non-ASCII characters, so the 1024 limit applies to
                // the encoded form.
                val asciiString: String = resolved.toASCIIString()
                if (asciiString.length <= 1024) {
                    normalizedUrl = asciiString
                }
            }
        }
        val safeUrl: String? = normalizedUrl
        // seen.add returns false for a URL already stored, so the first label given for a URL
        // wins.
        if (safeUrl != null && seen.add(safeUrl)) {
            destination.add(ChannelLink(cleanLabel, safeUrl))
        }
    }

    fun URI.isYoutubeRedirect(): Boolean {
        // Matches only when the path is exactly "/redirect" and the lowercased host is the YouTube
        // domain itself or ends with a dot plus it; a host that merely ends in the same letters
        // without the dot fails.
        if (path != "/redirect") return false
        val host: String = host ?: return false
        val candidate: String = host.lowercase()
        return candidate == "youtube.com" || candidate.endsWith(".youtube.com")
    }

    /**
     * Returns null for empty or whitespace-only input, so "  " gives null and " a " gives "a".
     */
    fun String.trimToNull(): String? = trim().takeIf { it.isNotEmpty() }

    /**
     * Returns the text of a command-text object and, when onUrl is given, reports the URL of every
     * onTap inside commandRuns in order; a value that is not an object yields null.
     */
    fun readCommandText(reader: e4.a_2, onUrl: ((String?) -> Unit)?): String? {
        if (reader.S() != 3) {
            reader.X()
            return null
        }
        reader.i()
        var text: String? = null
        // A later "content" replaces an earlier one, and a non-text "content" sets text back to
        // null.
        while (reader.F()) {
            when (reader.M()) {
                "content" -> text = readString(reader)
                "commandRuns" -> if (reader.S() != 1) {
                    reader.X()
                } else {
                    // Each run must be an object; other elements of commandRuns go to X() and the
                    // loop moves on.
                    reader.a()
                    while (reader.F()) {
                        if (reader.S() != 3) {
                            reader.X()
                            continue
                        }
                        reader.i()
                        while (reader.F()) {
                            // onUrl receives readCommandUrl's result even when it is null, so
                            // callers get one call per onTap; without onUrl, onTap values go to
                            // X().
                            if (reader.M() == "onTap" && onUrl != null) {
                                onUrl(readCommandUrl(reader, null))
                            } else {
                                reader.X()
                            }
                        }
                        // Every i() or a() in this file is paired with a B() or x() after its
                        // loop; keep the pairs matched when adding or removing a level.
                        reader.B()
                    }
                    reader.x()
                }
                else -> reader.X()
            }
        }
        reader.B()
        return text
    }

    /**
     * Looks only inside "innertubeCommand" objects, where urlEndpoint and commandMetadata supply
     * the URL and showEngagementPanelEndpoint is walked for continuation tokens when
     * onContinuation is given.
     */
    fun readCommandUrl(reader: e4.a_2, onContinuation: ((String) -> Unit)?): String? {
        if (reader.S() != 3) {
            reader.X()
            return null
        }
        var url: String? = null
        reader.i()
        while (reader.F()) {
            // Several innertubeCommand keys in one object are each read, and url carries over
            // between them.
            if (reader.M() != "innertubeCommand" || reader.S() != 3) {
                reader.X()
                continue
            }
            reader.i()
            while (reader.F()) {
                when (reader.M()) {
                    "showEngagementPanelEndpoint" -> if (onContinuation == null || reader.S() != 3) {
                        reader.X()
                    } else {
                        reader.i()
                        while (reader.F()) {
                            if (reader.M() != "engagementPanel" || reader.S() != 3) {
                                reader.X()
                                continue
                            }
                            reader.i()
                            while (reader.F()) {
                                if (reader.M() != "engagementPanelSectionListRenderer" || reader.S() != 3) {
                                    reader.X()
                                    continue
                                }
                                reader.i()
                                while (reader.F()) {
                                    if (reader.M() != "content" || reader.S() != 3) {
                                        reader.X()
                                        continue
                                    }
                                    reader.i()
                                    while (reader.F()) {
                                        if (reader.M() != "sectionListRenderer" || reader.S() != 3) {
                                            reader.X()
                                            continue
                                        }
                                        reader.i()
                                        while (reader.F()) {
                                            // Array levels check S() == 1 and use a() and x() in
                                            // place of i() and B(); every element is tried in
                                            // turn, so several sections can each report tokens.
                                            if (reader.M() != "contents" || reader.S() != 1) {
                                                reader.X()
                                                continue
                                            }
                                            reader.a()
                                            while (reader.F()) {
                                                if (reader.S() != 3) {
                                                    reader.X()
                                                    continue
                                                }
                                                reader.i()
                                                while (reader.F()) {
                                                    if (reader.M() != "itemSectionRenderer" || reader.S() != 3) {
                                                        reader.X()
                                                        continue
                                                    }
                                                    reader.i()
                                                    while (reader.F()) {
                                                        if (reader.M() != "contents" || reader.S() != 1) {
                                                            reader.X()
                                                            continue
                                                        }
                                                        reader.a()
                                                        while (reader.F()) {
                                                            if (reader.S() != 3) {
                                                                reader.X()
                                                                continue
                                                            }
                                                            reader.i()
                                                            while (reader.F()) {
                                                                if (reader.M() != "continuationItemRenderer" || reader.S() != 3) {
                                                                    reader.X()
                                                                    continue
                                                                }
                                                                reader.i()
                                                                while (reader.F()) {
                                                                    if (reader.M() != "continuationEndpoint" || reader.S() != 3) {
                                                                        reader.X()
                                                                        continue
                                                                    }
                                                                    reader.i()
                                                                    while (reader.F()) {
                                                                        if (reader.M() != "continuationCommand" || reader.S() != 3) {
                                                                            reader.X()
                                                                            continue
                                                                        }
                                                                        reader.i()
                                                                        while (reader.F()) {
                                                                            // Only the token key is read, through readString, so
                                                                            // a non-text token gives null and is skipped.
                                                                            if (reader.M() != "token") {
                                                                                reader.X()
                                                                                continue
                                                                            }
                                                                            val token = readString(reader)
                                                                            if (token != null) {
                                                                                // Tokens are trimmed and blank ones are dropped, so
                                                                                // " abc " is reported as "abc", and each token found
                                                                                // is reported separately.
                                                                                val trimmed = token.trimToNull()
                                                                                if (trimmed != null) {
                                                                                    onContinuation(trimmed)
                                                                                }
                                                                            }
                                                                        }
                                                                        reader.B()
                                                                    }
                                                                    reader.B()
                                                                }
                                                                reader.B()
                                                            }
                                                            reader.B()
                                                        }
                                                        reader.x()
                                                    }
                                                    reader.B()
                                                }
                                                reader.B()
                                            }
                                            reader.x()
                                        }
                                        reader.B()
                                    }
                                    reader.B()
                                }
                                reader.B()
                            }
                            reader.B()
                        }
                        reader.B()
                    }
                    "urlEndpoint" -> url = readUrlEndpoint(reader)
                    "commandMetadata" -> if (url == null) {
                        // commandMetadata fills url only while it is still null, but urlEndpoint
                        // always overwrites it, so urlEndpoint wins whichever comes first. If
                        // commandMetadata comes first and urlEndpoint holds no url, url ends up
                        // null.
                        url = readCommandMetadataUrl(reader)
                    } else {
                        reader.X()
                    }
                    else -> reader.X()
                }
            }
            reader.B()
        }
        reader.B()
        return url
    }

    /**
     * Reads the url string from a urlEndpoint object; with repeated url keys the last one wins,
     * and a non-object value yields null.
     */
    fun readUrlEndpoint(reader: e4.a_2): String? {
        if (reader.S() != 3) {
            reader.X()
            return null
        }
        var url: String? = null
        reader.i()
        while (reader.F()) {
            if (reader.M() == "url") {
                url = readString(reader)
            } else {
                reader.X()
            }
        }
        reader.B()
        return url
    }

    /**
     * Reads webCommandMetadata.url from a commandMetadata object; other keys and a non-object
     * webCommandMetadata go to X().
     */
    fun readCommandMetadataUrl(reader: e4.a_2): String? {
        if (reader.S() != 3) {
            reader.X()
            return null
        }
        var url: String? = null
        reader.i()
        while (reader.F()) {
            if (reader.M() != "webCommandMetadata" || reader.S() != 3) {
                reader.X()
                continue
            }
            reader.i()
            while (reader.F()) {
                if (reader.M() == "url") {
                    url = readString(reader)
                } else {
                    reader.X()
                }
            }
            reader.B()
        }
        reader.B()
        return url
    }

    // Only string and number tokens are read as text; anything else is skipped.
    fun readString(reader: e4.a_2): String? {
        // Arrays (1) and objects (3) also go to X(), so a nested value never reaches Q().
        return when (reader.S()) {
            6, 7 -> reader.Q()
            else -> {
                reader.X()
                null
            }
        }
    }
}

// The top-level names the channel-about parser imports for these readers.
val continuationActions: Set<String> get() = ContinuationParser.continuationActions

@Throws(UnsupportedEncodingException::class)
fun collectContinuationLinks(label: String?, url: String?, baseUrl: URI, destination: ArrayList<ChannelLink>, seen: HashSet<String>) =
    ContinuationParser.collectContinuationLinks(label, url, baseUrl, destination, seen)

fun String.trimToNull(): String? = trim().takeIf { it.isNotEmpty() }
fun e4.a_2.readStringValue(): String? = ContinuationParser.readString(this)
fun e4.a_2.parseTapContent(onUrl: ((String?) -> Unit)?): String? = ContinuationParser.readCommandText(this, onUrl)
fun e4.a_2.parseInnertubeCommand(onContinuation: ((String) -> Unit)?): String? = ContinuationParser.readCommandUrl(this, onContinuation)
fun e4.a_2.parseUrlEndpoint(): String? = ContinuationParser.readUrlEndpoint(this)
fun e4.a_2.parseWebCommandUrl(): String? = ContinuationParser.readCommandMetadataUrl(this)
