/*
 * Reads YouTube responses and turns them into app data: a playlist's ownership and editability,
 * the saved account list, live chat pages, skip segments and highlights, engagement-panel feedback
 * tokens, and an index of renderer objects. The streaming readers walk fixed key paths one level
 * at a time and hand every unwanted value to X(). Each i() is matched by a B() and each a() by an
 * x() on the same level, and the nested functions depend on this pairing to return with the reader
 * where their caller expects it. The tree helpers read already-built z3 nodes and give null rather
 * than throw when a property is missing or has the wrong kind. A few helpers build lounge requests
 * and form bodies, check playback URLs and map failures to ContentException.
 */
package dev.prilaria.tv.content.youtube

import android.util.Log
import com.dortevo.googlecommon.service.oauth.YouTubeAccount
import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.sharedutils.helpers.Helpers
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FeedbackRequest
import dev.prilaria.tv.content.FilterOptions
import dev.prilaria.tv.content.LiveMessage
import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.content.SkipSegment
import dev.prilaria.tv.content.isVideoId
import java.io.BufferedReader
import java.io.IOException
import java.io.Reader
import java.net.URI
import java.net.URISyntaxException
import kotlin.jvm.internal.Ref
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.decodeBase64

/**
 * Keeps no mutable state; every function works only on the reader, nodes or values passed to it.
 */
object YouTubeResponseParser {

    // Bytes expected right after the leading varint of decoded click tracking params.
    val TRACKING_PARAMS_MARKER = byteArrayOf(16, -14, -49, 3)

    /**
     * The "contents" and "header" keys can come in either order because both results are kept
     * until the end. If a key repeats, its later value replaces the earlier one.
     */
    fun parsePlaylistResponse(reader: Reader?, expectedId: String): OwnedSavedState? {
        e4.a_2(reader).use { json ->
            var entry: OwnedSavedState? = null
            var contentState: OwnedSavedState? = null
            json.i()
            while (json.F()) {
                when (json.M()) {
                    "contents" -> contentState = findTvBrowseState(json, expectedId)
                    "header" -> entry = parsePlaylistHeader(json, expectedId)
                    else -> json.X()
                }
            }
            json.B()
            // The browse result is preferred because it can carry the whitelisted flag, while the
            // header result always has it as null.
            return contentState ?: entry
        }
    }

    /**
     * Returns the selected account's id, how many distinct accounts there are, and whether any
     * account is selected.
     */
    fun parseAccountList(raw: String?): SelectionState {
        val accounts = ArrayList<YouTubeAccount>()
        // A null from splitArray becomes an empty array, so a null or empty raw string gives a
        // count of zero, a null active account and hasAny false.
        for (entry in Helpers.splitArray(raw) ?: emptyArray()) {
            // Entries that YouTubeAccount.from cannot build are skipped.
            YouTubeAccount.from(entry)?.let { account ->
                accounts.find { account == it }?.let { existing ->
                    accounts.removeAll { account == it }
                    // On a duplicate, every equal account already in the list is dropped and the
                    // new one takes in the old one's data through merge. The merged account then
                    // goes to the end of the list, so there is still one account per identity.
                    account.merge(existing)
                }
                accounts.add(account)
            }
        }
        // If several accounts are selected, the first one in list order wins.
        val active = accounts.find { it.isSelected }
        return SelectionState(
            owner = AccountKeys.keyFor(active),
            count = accounts.size,
            hasSelected = active != null,
        )
    }

    // Any matching renderer key met again starts the result over.
    fun findTvBrowseState(
        json: e4.a_2,
        expectedId: String,
    ): OwnedSavedState? {
        // A value that does not pass the S() check is skipped as a whole, and the function returns
        // null without reading further.
        if (json.S() != 3) {
            json.X()
            return null
        }
        json.i()
        var result: OwnedSavedState? = null
        while (json.F()) {
            if (json.M() != "tvBrowseRenderer") {
                json.X()
                continue
            }
            // Result is cleared each time a path key appears, so only the last tvBrowseRenderer →
            // content → tvSurfaceContentRenderer → content → twoColumnRenderer chain decides the
            // return value.
            result = null
            if (json.S() != 3) {
                json.X()
                continue
            }
            json.i()
            while (json.F()) {
                if (json.M() != "content") {
                    json.X()
                    continue
                }
                result = null
                if (json.S() != 3) {
                    json.X()
                    continue
                }
                json.i()
                while (json.F()) {
                    if (json.M() != "tvSurfaceContentRenderer") {
                        json.X()
                        continue
                    }
                    result = null
                    if (json.S() != 3) {
                        json.X()
                        continue
                    }
                    json.i()
                    while (json.F()) {
                        if (json.M() != "content") {
                            json.X()
                            continue
                        }
                        result = null
                        if (json.S() != 3) {
                            json.X()
                            continue
                        }
                        json.i()
                        while (json.F()) {
                            if (json.M() != "twoColumnRenderer") {
                                json.X()
                                continue
                            }
                            json.i()
                            // These three values are local to each twoColumnRenderer, so values
                            // from one renderer never leak into the next.
                            var whitelisted: Boolean? = null
                            var rightId: String? = null
                            var isEditable: Boolean? = null
                            while (json.F()) {
                                when (json.M()) {
                                    "leftColumn" -> {
                                        // Cleared on entry so that an empty or malformed left
                                        // column gives null rather than a value from an earlier
                                        // column.
                                        whitelisted = null
                                        if (json.S() != 3) {
                                            json.X()
                                            continue
                                        }
                                        json.i()
                                        while (json.F()) {
                                            if (json.M() != "entityMetadataRenderer") {
                                                json.X()
                                                continue
                                            }
                                            whitelisted = null
                                            json.i()
                                            while (json.F()) {
                                                if (json.M() != "buttons") {
                                                    json.X()
                                                    continue
                                                }
                                                whitelisted = null
                                                json.a()
                                                while (json.F()) {
                                                    val ownership = if (json.S() != 3) {
                                                        json.X()
                                                        null
                                                    } else {
                                                        json.i()
                                                        parseOwnershipToggle(json)
                                                    }
                                                    // Only a non-null toggle state overwrites the flag,
                                                    // so the last qualifying toggle in the buttons array
                                                    // wins. Toggles that are disabled or have another
                                                    // icon leave it as it was.
                                                    ownership?.let {
                                                        whitelisted = it
                                                    }
                                                }
                                                json.x()
                                            }
                                            json.B()
                                        }
                                        json.B()
                                    }
                                    "rightColumn" -> {
                                        // With no playlistVideoListRenderer, the pair falls back
                                        // to two nulls. That clears any id and editability read
                                        // from an earlier rightColumn.
                                        val playlist = if (json.S() != 3) {
                                            json.X()
                                            null
                                        } else {
                                            json.i()
                                            var found: Pair<String?, Boolean?>? = null
                                            while (json.F()) {
                                                if (json.M() == "playlistVideoListRenderer") {
                                                    found = parsePlaylistInfo(json)
                                                } else {
                                                    json.X()
                                                }
                                            }
                                            json.B()
                                            found
                                        } ?: Pair(null, null)
                                        rightId = playlist.first
                                        isEditable = playlist.second
                                    }
                                    else -> json.X()
                                }
                            }
                            json.B()
                            // A match needs the right column's playlistId to equal expectedId and
                            // isEditable to be present; whitelisted may still be null. For
                            // example, id "PL1" with isEditable false gives OwnedSavedState(null
                            // or toggle, false) only when expectedId is also "PL1".
                            result = if (rightId == expectedId && isEditable != null) {
                                OwnedSavedState(whitelisted, isEditable)
                            } else {
                                null
                            }
                        }
                        json.B()
                    }
                    json.B()
                }
                json.B()
            }
            json.B()
        }
        json.B()
        return result
    }

    /**
     * Reads the value of "header" and returns a state with no whitelisted flag when the last
     * playlistHeaderRenderer names expectedId and has isEditable.
     */
    fun parsePlaylistHeader(
        json: e4.a_2,
        expectedId: String,
    ): OwnedSavedState? {
        if (json.S() != 3) {
            json.X()
            return null
        }
        json.i()
        var entry: OwnedSavedState? = null
        while (json.F()) {
            if (json.M() != "playlistHeaderRenderer") {
                json.X()
                continue
            }
            // parsePlaylistInfo calls i() on the renderer value itself, so the caller does not
            // open it.
            val playlist = parsePlaylistInfo(json)
            val isEditable = playlist.second
            entry = if (playlist.first == expectedId && isEditable != null) {
                OwnedSavedState(null, isEditable)
            } else {
                null
            }
        }
        json.B()
        return entry
    }

    /**
     * Starts by calling i() itself, unlike parseOwnershipToggle. Either field stays null when it
     * is missing or its value does not pass the S() check.
     */
    fun parsePlaylistInfo(json: e4.a_2): Pair<String?, Boolean?> {
        json.i()
        var playlistId: String? = null
        var isEditable: Boolean? = null
        while (json.F()) {
            when (json.M()) {
                "playlistId" -> playlistId = if (json.S() == 6) {
                    json.Q()
                } else {
                    json.X()
                    null
                }
                "isEditable" -> isEditable = json.readOptionalBoolean()
                else -> json.X()
            }
        }
        json.B()
        return Pair(playlistId, isEditable)
    }

    // Reads the rest of an opened button object; the toggle state counts only for an enabled LIBRARY_ADD toggle.
    fun parseOwnershipToggle(json: e4.a_2): Boolean? {
        // Each toggleButtonRenderer replaces the result, so the last one in the button object
        // decides it.
        var result: Boolean? = null
        while (json.F()) {
            if (json.M() != "toggleButtonRenderer") {
                json.X()
                continue
            }
            json.i()
            // hidden becomes true when isDisabled is present but readOptionalBoolean gives null,
            // so a non-boolean isDisabled hides the toggle.
            var hidden = false
            var fixed: String? = null
            var toggled: Boolean? = null
            while (json.F()) {
                when (json.M()) {
                    "defaultIcon" -> {
                        // Reset so that a defaultIcon value failing the S() check leaves no icon
                        // name and the toggle is ignored.
                        fixed = null
                        if (json.S() != 3) {
                            json.X()
                            continue
                        }
                        json.i()
                        while (json.F()) {
                            if (json.M() != "iconType") {
                                json.X()
                                continue
                            }
                            fixed = if (json.S() == 6) {
                                json.Q()
                            } else {
                                json.X()
                                null
                            }
                        }
                        json.B()
                    }
                    "isDisabled" -> hidden = json.readOptionalBoolean() ?: true
                    "isToggled" -> toggled = json.readOptionalBoolean()
                    else -> json.X()
                }
            }
            json.B()
            // For example, with isDisabled false, icon LIBRARY_ADD and isToggled true the result
            // is true. The same toggle with icon LIBRARY_REMOVE gives null.
            result = toggled.takeIf { !hidden && fixed == "LIBRARY_ADD" }
        }
        json.B()
        return result
    }

    /**
     * Follows continuationContents → liveChatContinuation and returns the page from the last such
     * entry, or null if none is found or the root fails the S() check.
     */
    fun readLiveChatResponse(reader: Reader?): PageUpdate? {
        e4.a_2(reader).use { json ->
            var page: PageUpdate? = null
            if (json.S() != 3) {
                json.X()
                return null
            }
            json.i()
            while (json.F()) {
                if (json.M() != "continuationContents") {
                    json.X()
                    continue
                }
                if (json.S() != 3) {
                    json.X()
                    continue
                }
                json.i()
                while (json.F()) {
                    // The S() check is made only after the key matches, because && stops
                    // evaluating early. Any other key, or a value failing the check, is skipped.
                    if (json.M() != "liveChatContinuation" || json.S() != 3) {
                        json.X()
                        continue
                    }
                    page = readLiveChatContinuation(json)
                }
                json.B()
            }
            json.B()
            return page
        }
    }

    /**
     * Collects chat messages, removal targets, the next continuation token and the poll delay from
     * one continuation object. An update with no token is marked closed, which tells the caller to
     * stop polling.
     */
    fun readLiveChatContinuation(json: e4.a_2): PageUpdate {
        val chatMessages = ArrayDeque<LiveMessage>()
        val removedTargetItemIds = mutableSetOf<String>()
        var continuationToken: String? = null
        // Default delay is used when no accepted continuation carries a readable timeoutMs.
        var nextPollDelayMs = 3_000L

        if (json.S() != 3) {
            json.X()
            // A value that fails the S() check gives an empty, closed update with the default
            // delay.
            // FilterOptions holds the messages, the removed ids and whether the chat has closed
            // (mask 4: a page read from the chat, which the panel tells from a chat-less video).
            return PageUpdate(
                FilterOptions(
                    emptyList<LiveMessage>(),
                    LinkedHashSet<String>(),
                    true, 4,
                ),
                null,
                nextPollDelayMs,
            )
        }
        json.i()
        while (json.F()) {
            when (json.M()) {
                "continuations" -> {
                    if (json.S() != 1) {
                        json.X()
                        continue
                    }
                    json.a()
                    while (json.F()) {
                        if (json.S() != 3) {
                            json.X()
                            continue
                        }
                        json.i()
                        while (json.F()) {
                            when (json.M()) {
                                "timedContinuationData", "invalidationContinuationData" -> {
                                    if (json.S() != 3) {
                                        json.X()
                                        continue
                                    }
                                    json.i()
                                    var token: String? = null
                                    var timeoutMs: Long? = null
                                    while (json.F()) {
                                        when (json.M()) {
                                            "continuation" ->
                                                token = json.readStringValue()?.takeIf {
                                                    !it.isBlank()
                                                }
                                            "timeoutMs" ->
                                                timeoutMs = json.readStringValue()?.toLongOrNull()
                                            else -> json.X()
                                        }
                                    }
                                    json.B()
                                    // Only the first entry with a usable token is accepted, and
                                    // its timeout is taken with it. Later entries are read through
                                    // but cannot change either value.
                                    if (continuationToken == null && token != null) {
                                        continuationToken = token
                                        timeoutMs?.let {
                                            // Clamped to between 1 second and 24 hours: "500"
                                            // becomes 1000 and "90000000" becomes 86400000. A
                                            // timeout that is not a number keeps the 3000 default.
                                            nextPollDelayMs = it.coerceIn(1_000L, 86_400_000L)
                                        }
                                    }
                                }
                                else -> json.X()
                            }
                        }
                        json.B()
                    }
                    json.x()
                }
                "actions" -> {
                    if (json.S() != 1) {
                        json.X()
                        continue
                    }
                    json.a()
                    while (json.F()) {
                        if (json.S() != 3) {
                            json.X()
                            continue
                        }
                        json.i()
                        while (json.F()) {
                            when (json.M()) {
                                "addChatItemAction" -> {
                                    if (json.S() != 3) {
                                        json.X()
                                        continue
                                    }
                                    json.i()
                                    while (json.F()) {
                                        if (json.M() == "item") {
                                            if (json.S() != 3) {
                                                json.X()
                                                continue
                                            }
                                            json.i()
                                            while (json.F()) {
                                                if (json.M() == "liveChatTextMessageRenderer") {
                                                    var id: String? = null
                                                    var author: String? = null
                                                    var message: String? = null
                                                    if (json.S() != 3) {
                                                        json.X()
                                                    } else {
                                                        json.i()
                                                        while (json.F()) {
                                                            when (json.M()) {
                                                                "id" -> id = json.readStringValue()
                                                                "authorName" -> author = json.readText()
                                                                "message" -> message = json.readText()
                                                                else -> json.X()
                                                            }
                                                        }
                                                        json.B()
                                                    }
                                                    val parsed =
                                                        if (id.isNullOrBlank() || author.isNullOrBlank() || message.isNullOrBlank()) {
                                                            null
                                                        } else {
                                                            LiveMessage(id, author, message)
                                                        }
                                                    if (parsed != null) {
                                                        // Keeps only the latest 60 messages.
                                                        if (chatMessages.size == 60) {
                                                            chatMessages.removeFirst()
                                                        }
                                                        chatMessages.addLast(parsed)
                                                    }
                                                } else {
                                                    json.X()
                                                }
                                            }
                                            json.B()
                                        } else {
                                            json.X()
                                        }
                                    }
                                    json.B()
                                }
                                "markChatItemAsDeletedAction",
                                "removeChatItemAction" -> {
                                    if (json.S() != 3) {
                                        json.X()
                                        continue
                                    }
                                    json.i()
                                    while (json.F()) {
                                        if (json.M() == "targetItemId") {
                                            // Deleted and removed items both go into the same set,
                                            // and duplicate ids collapse. The ids are only
                                            // reported; chatMessages is left untouched here.
                                            json.readStringValue()?.let(removedTargetItemIds::add)
                                        } else {
                                            json.X()
                                        }
                                    }
                                    json.B()
                                }
                                else -> json.X()
                            }
                        }
                        json.B()
                    }
                    json.x()
                }
                else -> json.X()
            }
        }
        json.B()

        // The chat has closed exactly when no usable continuation token was found.
        return PageUpdate(
            FilterOptions(
                chatMessages.toList(),
                LinkedHashSet(removedTargetItemIds),
                continuationToken == null, 4,
            ),
            continuationToken,
            nextPollDelayMs,
        )
    }

    // Prefers "simpleText"; otherwise joins the text of all "runs".
    fun e4.a_2.readText(): String? =
        when (S()) {
            // When neither key is present the result is null. A runs array with no text entries
            // gives an empty string, not null.
            3 -> {
                i()
                var simpleText: String? = null
                var runsText: String? = null
                while (F()) {
                    when (M()) {
                        "simpleText" -> simpleText = readStringValue()
                        "runs" -> {
                            val runs = StringBuilder()
                            if (S() != 1) {
                                X()
                            } else {
                                a()
                                while (F()) {
                                    if (S() != 3) {
                                        X()
                                        continue
                                    }
                                    i()
                                    while (F()) {
                                        if (M() == "text") {
                                            // Text pieces are joined with no separator, in array
                                            // order.
                                            readStringValue()?.let { runs.append(it) }
                                        } else {
                                            X()
                                        }
                                    }
                                    B()
                                }
                                x()
                            }
                            runsText = runs.toString()
                        }
                        else -> X()
                    }
                }
                B()
                // simpleText wins even if runs comes first in the object.
                simpleText ?: runsText
            }
            else -> {
                X()
                null
            }
        }

    /**
     * Values of the two accepted S() kinds are read with Q(); anything else is skipped and gives
     * null.
     */
    fun e4.a_2.readStringValue(): String? =
        when (S()) {
            6, 7 -> Q()
            else -> {
                X()
                null
            }
        }

    /**
     * Only the S() kind 8 is read with I(); any other value, including strings, is skipped and
     * gives null.
     */
    fun e4.a_2.readOptionalBoolean(): Boolean? =
        when (S()) {
            8 -> I()
            else -> {
                X()
                null
            }
        }

    /**
     * Reads one "segments" array into sorted skip segments and sorted highlight times, keeping
     * only entries in the requested categories.
     */
    fun readSegments(json: e4.a_2, categories: Set<SegmentCategory>): ListPair {
        val segments = LinkedHashSet<SkipSegment>()
        // A sorted set, so highlights at the same millisecond appear once and come out in
        // ascending order.
        val highlights = sortedSetOf<Long>()
        json.a()
        while (json.F()) {
            if (json.S() != 3) {
                json.X()
                continue
            }
            json.i()
            var category: SegmentCategory? = null
            var start: Double? = null
            var end: Double? = null
            var actionType: String? = null
            while (json.F()) {
                when (json.M()) {
                    "segment" -> {
                        if (json.S() != 1) {
                            json.X()
                            continue
                        }
                        json.a()
                        // Only the first two entries of "segment" are read, as start and end. Each
                        // must pass the S() check and parse as a Double, and the rest are skipped.
                        if (json.F()) {
                            start = if (json.S() == 7) {
                                json.Q().toDoubleOrNull()
                            } else {
                                json.X()
                                null
                            }
                        }
                        if (json.F()) {
                            end = if (json.S() == 7) {
                                json.Q().toDoubleOrNull()
                            } else {
                                json.X()
                                null
                            }
                        }
                        while (json.F()) {
                            json.X()
                        }
                        json.x()
                    }
                    "actionType" -> actionType = if (json.S() == 6) {
                        json.Q()
                    } else {
                        json.X()
                        null
                    }
                    "category" -> {
                        val key = if (json.S() == 6) {
                            json.Q()
                        } else {
                            json.X()
                            null
                        }
                        // fromKey gets null when the category value fails the S() check.
                        category = SegmentCategory.fromKey(key)
                    }
                    else -> json.X()
                }
            }
            json.B()
            // An entry is dropped when its category is unknown or not requested, or when either
            // time is missing or rejected by toMillis.
            val segmentCategory = category?.takeIf { it in categories } ?: continue
            val startMs = toMillis(start) ?: continue
            val endMs = toMillis(end) ?: continue
            if (segmentCategory == SegmentCategory.HIGHLIGHT) {
                // A highlight counts only as a "poi" point whose start equals its end, for example
                // [42.5, 42.5] becomes 42500. Highlights never become skip segments.
                if (actionType == "poi" && start == end) {
                    highlights.add(startMs)
                }
                continue
            }
            // Zero-length and reversed ranges are dropped. For example [10.0, 25.5] with "skip"
            // becomes 10000 to 25500.
            if (actionType == "skip" && endMs > startMs) {
                segments.add(SkipSegment(startMs, endMs, segmentCategory))
            }
        }
        json.x()
        // The sort is stable, so segments with equal start times keep their input order.
        // Duplicates collapse as far as SkipSegment equality allows.
        return ListPair(segments.sortedWith(compareBy { it.startMs }), highlights.toList())
    }

    // Walks nested arrays and objects up to 24 levels deep and reports each renderer object found.
    fun walkRenderers(json: e4.a_2, depth: Int, onRenderer: (String, JsonObject) -> Unit) {
        // At depth 24 the whole value is skipped unread, so anything nested deeper is never
        // reported.
        if (depth == 24) {
            json.X()
            return
        }
        when (json.S()) {
            1 -> {
                json.a()
                while (json.F()) {
                    walkRenderers(json, depth + 1, onRenderer)
                }
                json.x()
            }
            3 -> {
                json.i()
                while (json.F()) {
                    val name = json.M()
                    // A renderer key is reported only when its value passes the S() check. The
                    // built node goes to onRenderer and is not searched further, so renderers
                    // nested inside it are not found.
                    if (name in RendererIndex.RENDERER_KEYS && json.S() == 3) {
                        onRenderer(name, JsonParser.parseReader(json).asJsonObject)
                        continue
                    }
                    // A renderer key whose value fails the check can still be descended into if it
                    // is also a container key.
                    if (name in RendererIndex.CONTAINER_KEYS) {
                        walkRenderers(json, depth + 1, onRenderer)
                        continue
                    }
                    json.X()
                }
                json.B()
            }
            else -> json.X()
        }
    }

    /**
     * Gives e() only when the property is a JsonPrimitive whose d().k is a String; any other kind or a
     * missing property gives null.
     */
    fun primitiveString(node: JsonObject, name: String): String? {
        val element = node.get(name)
        if (element != null && element is JsonPrimitive && element.isString) {
            return element.asString
        }
        return null
    }

    /**
     * Same test as primitiveString, written as a chain.
     */
    fun stringProperty(node: JsonObject, name: String): String? =
        node.get(name)?.takeIf { it is JsonPrimitive && it.isString }?.asString

    /**
     * Ends with a slash so callers append an image file name.
     */
    fun thumbnailBaseUrl(videoId: String): String = "https://i.ytimg.com/vi/$videoId/"

    /**
     * Gives null when the property is missing or is not a JsonArray.
     */
    fun arrayProperty(node: JsonObject, name: String): JsonArray? =
        node.get(name)?.takeIf { it is JsonArray }?.asJsonArray

    @Throws(IOException::class)
    /** [loungeBody] under the name the lounge callback reads it by. */
    fun bodySource(response: Response): BufferedSource = loungeBody(response)

    fun loungeBody(response: Response): BufferedSource {
        // Both failures raise IOException, which toContentException maps to NETWORK.
        if (!response.isSuccessful) {
            throw IOException("Lounge request failed")
        }
        return response.body?.source() ?: throw IOException("Missing Lounge response")
    }

    /**
     * Unwraps one level of commandExecutorCommand into its commands list, turning non-object
     * entries into null. A command without such a list is returned alone. Nested executors are not
     * expanded further.
     */
    fun expandCommands(command: JsonObject): Sequence<JsonObject?> {
        val commands = asObject(command.get("commandExecutorCommand"))?.get("commands") as? JsonArray
        if (commands != null) {
            return commandSequence(commands)
        }
        return sequenceOf(command)
    }

    /**
     * Follows confirmDialogEndpoint → content → confirmDialogRenderer and prefers the token on
     * confirmEndpoint. It falls back to the one under confirmButton → buttonRenderer →
     * serviceEndpoint, and any missing link gives null.
     */
    fun confirmDialogToken(command: JsonObject): String? {
        val dialog = objectProperty(command, "confirmDialogEndpoint")
            ?.let { objectProperty(it, "content") }
            ?.let { objectProperty(it, "confirmDialogRenderer") }
            ?: return null
        objectProperty(dialog, "confirmEndpoint")?.let(::feedbackToken)?.let { return it }
        return objectProperty(dialog, "confirmButton")
            ?.let { objectProperty(it, "buttonRenderer") }
            ?.let { objectProperty(it, "serviceEndpoint") }
            ?.let(::feedbackToken)
    }

    /**
     * Walks the cause chain from the outermost exception. The first ContentException is returned
     * unchanged, and the first IOException becomes NETWORK. Order matters: an IOException wrapped
     * around a ContentException is reported as NETWORK.
     */
    fun toContentException(error: Exception): ContentException {
        var current: Throwable? = error
        while (current != null) {
            if (current is ContentException) {
                return current
            }
            if (current is IOException) {
                return ContentException(ErrorKind.NETWORK, current.message)
            }
            current = current.cause
        }
        // Only for errors with neither type in the chain: the type, top stack frame and direct
        // cause type are logged, then the error is reported as UNAVAILABLE with the outer message.
        val element = error.stackTrace.firstOrNull()
        val causeName = error.cause?.javaClass?.simpleName
        Log.w("PrilaRiaSource", "${error.javaClass.simpleName} at $element ($causeName)")
        return ContentException(ErrorKind.UNAVAILABLE, error.message)
    }

    fun feedbackToken(command: JsonObject): String? {
        val endpoint = objectProperty(command, "feedbackEndpoint") ?: return null
        // Blank tokens count as missing, so callers can compare tokens without checking for empty
        // strings.
        return stringProperty(endpoint, "feedbackToken")?.takeIf { !it.isBlank() }
    }

    /**
     * Builds a form body from name and value pairs in the order given. Each side goes through
     * FormBody.Builder's form encoding.
     */
    fun formBody(vararg fields: Pair<String?, String?>): FormBody {
        val form = FormBody.Builder()
        for ((name, value) in fields) {
            // Fails fast on the first null name or value; pairs after it are not added.
            if (name == null) {
                throw NullPointerException("name == null")
            }
            if (value == null) {
                throw NullPointerException("value == null")
            }
            form.add(name, value)
        }
        return form.build()
    }

    // Decoded params start with field 1 as a varint; the marker must follow it.
    fun hasTrackingMarker(command: JsonObject): Boolean {
        // The existing decoder returns null for params it cannot read, and that counts as no
        // marker.
        val params = primitiveString(command, "clickTrackingParams") ?: return false
        val decoded: ByteString = params.decodeBase64() ?: return false
        val bytes = decoded.toByteArray()
        if (bytes.isEmpty() || bytes[0] != 8.toByte()) {
            return false
        }
        // The varint after the first byte may use at most five bytes, indexes 1 to 5. A longer
        // one, or a buffer with no terminating byte, gives false.
        val end = minOf(bytes.size, 6)
        for (i in 1 until end) {
            // The first byte without the high bit ends the varint. For 8, 0x96, 0x01 the varint
            // ends at index 2, and f receives 3 as the index just after it.
            if ((bytes[i].toInt() and 0x80) == 0) {
                return decoded.rangeEquals(i + 1, TRACKING_PARAMS_MARKER, 0, 4)
            }
        }
        return false
    }

    /**
     * Rejects NaN, infinite and negative values, and anything so large that seconds times 1000
     * would go beyond Long range. The result truncates, for example 2.5 becomes 2500.
     */
    fun toMillis(seconds: Double?): Long? =
        seconds
            ?.takeIf { it.isFinite() && it >= 0.0 && it < 9.223372036854776E15 }
            ?.let { (it * 1000).toLong() }

    // True for a googlevideo playback URL carrying "sparams=" but no signature parameter.
    fun isUnsignedPlaybackUrl(url: String): Boolean {
        // A cheap substring test that avoids parsing URLs that could never match.
        if (!url.contains("sparams=")) {
            return false
        }
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            return false
        }
        val host = uri.host ?: return false
        // The path must match exactly, and the host must be the domain itself or one of its
        // subdomains, ignoring case.
        if (uri.rawPath != "/videoplayback" ||
            !(host.equals("googlevideo.com", ignoreCase = true) ||
                host.endsWith(".googlevideo.com", ignoreCase = true))
        ) {
            return false
        }
        val rawQuery = uri.rawQuery ?: return false
        var hasSparams = false
        var start = 0
        while (start < rawQuery.length) {
            var end = rawQuery.indexOf('&', start)
            if (end < 0) {
                end = rawQuery.length
            }
            val length = end - start
            // Only a signature parameter with a non-empty value counts. In "sparams=ip&sig=" the
            // "sig=" part has length 4, so it is ignored and the URL is treated as unsigned.
            if (length > 4 && rawQuery.startsWith("sig=", start) ||
                length > 10 && rawQuery.startsWith("signature=", start)
            ) {
                return false
            }
            // sparams also needs a non-empty value; the earlier contains check alone would accept
            // "xsparams=" or an empty value.
            if (length > 8 && rawQuery.startsWith("sparams=", start)) {
                hasSparams = true
            }
            start = end + 1
        }
        return hasSparams
    }

    /**
     * Every lounge request built here carries the same Origin value.
     */
    fun loungeRequestBuilder(url: HttpUrl): Request.Builder {
        val builder = Request.Builder()
        builder.url(url)
        builder.header("Origin", "https://www.youtube.com")
        return builder
    }

    fun objectProperty(node: JsonObject, name: String): JsonObject? =
        node.get(name)?.takeIf { it is JsonObject }?.asJsonObject

    fun asObject(element: JsonElement?): JsonObject? = element as? JsonObject

    /**
     * A null array gives an empty sequence. Non-object entries stay in the sequence as nulls, so
     * indexes still line up with the array.
     */
    fun commandSequence(array: JsonArray?): Sequence<JsonObject?> =
        array?.asSequence()?.map { asObject(it) } ?: emptySequence()

    /**
     * Follows content → engagementPanelSectionListRenderer → content → listViewModel → listItems,
     * and any missing link gives null. Each list item's listItemViewModel is expanded into
     * commands.
     */
    fun parseEngagementPanel(reader: Reader?, owner: String): FeedbackRequest? {
        val root = asObject(JsonParser.parseReader(reader)) ?: return null
        val content = asObject(root.get("content")) ?: return null
        val panel = asObject(content.get("engagementPanelSectionListRenderer")) ?: return null
        val panelContent = asObject(panel.get("content")) ?: return null
        val listViewModel = asObject(panelContent.get("listViewModel")) ?: return null
        val listItems = listViewModel.get("listItems") as? JsonArray ?: return null
        val items = commandSequence(listItems)
            .map { item -> item?.let { objectProperty(it, "listItemViewModel") } }
            .toList()
        // The video id is the first videoId found across all commands, and it must also pass
        // isVideoId.
        val videoId = items.asSequence()
            .flatMap { item -> item?.let(::expandCommands) ?: emptySequence() }
            .mapNotNull { command -> command?.let { stringProperty(it, "videoId") } }
            .firstOrNull()
            ?.takeIf { it.isVideoId() }
            ?: return null
        // Both tokens come only from commands naming that same video id; each is the first one
        // found.
        val addToken = items.asSequence()
            .flatMap { item -> item?.let(::expandCommands) ?: emptySequence() }
            .mapNotNull { command ->
                command?.takeIf { stringProperty(it, "videoId") == videoId }?.let(::feedbackToken)
            }
            .firstOrNull()
        val confirmToken = items.asSequence()
            .flatMap { item -> item?.let(::expandCommands) ?: emptySequence() }
            .mapNotNull { command ->
                command?.takeIf { stringProperty(it, "videoId") == videoId }?.let(::confirmDialogToken)
            }
            .firstOrNull()
        // Tracking params are looked up only when there is a confirm token, and they may come from
        // any command, whatever its video id.
        val trackingParams = if (confirmToken == null) {
            null
        } else {
            items.asSequence()
                .flatMap { item -> item?.let(::expandCommands) ?: emptySequence() }
                .map { command -> command?.let { primitiveString(it, "clickTrackingParams") } }
                .filter { !it.isNullOrEmpty() }
                .filterNotNull()
                .firstOrNull()
        }
        // A request is returned unless both tokens exist and are equal. When both are missing, it
        // is still returned with null tokens.
        if (addToken == null || addToken != confirmToken) {
            return FeedbackRequest(owner, addToken, confirmToken, null, trackingParams)
        }
        return null
    }

    /**
     * Reads a top-level array of per-video objects and returns the segments of the first object
     * whose videoID equals videoId, or EMPTY if none match.
     */
    fun readSkipSegments(
        reader: BufferedReader?,
        videoId: String,
        categories: Set<SegmentCategory>,
    ): ListPair {
        e4.a_2(reader).use { json ->
            json.a()
            while (json.F()) {
                // Reset for every object, so segments read for a non-matching video never carry
                // over.
                var result = ListPair.EMPTY
                json.i()
                var id: String? = null
                while (json.F()) {
                    when (json.M()) {
                        "videoID" -> id = if (json.S() == 6) {
                            json.Q()
                        } else {
                            json.X()
                            null
                        }
                        "segments" -> {
                            // When "segments" comes before "videoID", the id is still null and the
                            // segments are parsed anyway; the result is dropped later if the id
                            // does not match. Once a different id is known, segments are skipped
                            // unread.
                            if (id != null && id != videoId || json.S() != 1) {
                                json.X()
                                continue
                            }
                            result = readSegments(json, categories)
                        }
                        else -> json.X()
                    }
                }
                json.B()
                if (id == videoId) {
                    return result
                }
            }
            return ListPair.EMPTY
        }
    }

    /**
     * Walks a history page and hands each renderer to a RendererScanner, which collects the
     * delete tokens by video in document order, the header's delete, pause and play tokens and
     * the first continuation.
     */
    fun readRendererIndex(reader: Reader?): RendererIndex =
        e4.a_2(reader).use { json ->
            val renderers = LinkedHashMap<String, String>()
            val continuation = Ref.ObjectRef<String?>()
            val delete = Ref.ObjectRef<String?>()
            val pause = Ref.ObjectRef<String?>()
            val play = Ref.ObjectRef<String?>()
            walkRenderers(json, 0, RendererScanner(continuation, renderers, delete, pause, play))
            RendererIndex(renderers, delete.element, pause.element, play.element, continuation.element)
        }

    fun readSegmentMeta(reader: Reader?): RendererIndex = readRendererIndex(reader)

    /**
     * Matching is case-sensitive; formats with a null mimeType never match, and an empty list
     * gives false.
     */
    fun hasMimeTypePrefix(formats: List<MediaFormat>, prefix: String): Boolean =
        formats.any { it.mimeType?.startsWith(prefix) == true }

    fun MediaItem.playlistBrowseId(): String? {
        val channelId = channelId
        // Only a channelId starting with "VL" on an item with type -1 and no videoId is returned,
        // and it is returned whole.
        if (channelId != null && type == -1 && videoId == null && channelId.startsWith("VL")) {
            return channelId
        }
        return null
    }

    fun loungePairingRequest(path: String, body: FormBody): Request {
        val url = try {
            // A path that cannot be parsed becomes null, and checkNotNull then throws
            // IllegalStateException.
            ("https://www.youtube.com/api/lounge/pairing/" + path).toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
        val builder = loungeRequestBuilder(checkNotNull(url))
        builder.method("POST", body)
        return builder.build()
    }

    // The names other readers call these helpers by.
    fun parseCommands(command: JsonObject): Sequence<JsonObject?> = expandCommands(command)
    fun createRequestBuilder(url: HttpUrl): Request.Builder = loungeRequestBuilder(url)
    fun buildEncodedForm(vararg fields: Pair<String?, String?>): FormBody = formBody(*fields)
    fun toSourceError(error: Exception): ContentException = toContentException(error)
    @JvmName("playlistBrowseIdOf") fun playlistBrowseId(item: MediaItem): String? = item.playlistBrowseId()
}

/** The name other readers use for this parser. */
typealias NodeUtils = YouTubeResponseParser
