/*
 * Runs one of many small jobs on an untyped argument, chosen by an integer mode fixed at
 * construction and driven by a single captured string. The jobs are: running script text in a V8
 * runtime, browsing with an app client, matching feedback and removal actions in YouTube JSON
 * against an id, streaming channel description and links out of page and continuation responses,
 * extracting a lounge token, appending an encoded tlang parameter, prefix tests, and copying
 * playback defaults. invoke casts the argument to the type its mode expects, so each mode must be
 * paired with the right argument type or a ClassCastException follows. Mode 6 builds a second
 * instance in mode 4 and uses it as a filter. Modes 8 and 9 walk a JsonStreamReader token by
 * token, keeping only the fields they need and skipping everything else whole. No state outlives a
 * call, because every invoke works only on its own locals and the two immutable fields.
 */
package com.dortevo.youtubeapi.app.potokennp2.misc

import android.net.Uri

import com.eclipsesource.v8.V8
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.browse.v2.BrowseService2
import com.dortevo.youtubeapi.common.helpers.AppClient

import dev.prilaria.tv.content.ChannelAbout
import dev.prilaria.tv.content.ChannelLink
import dev.prilaria.tv.content.youtube.LoungeParser
import dev.prilaria.tv.content.youtube.MediaItemRepository
import dev.prilaria.tv.content.youtube.SectionHeader
import dev.prilaria.tv.content.youtube.VideoMapper
import dev.prilaria.tv.content.youtube.asObject
import dev.prilaria.tv.content.youtube.collectContinuationLinks
import dev.prilaria.tv.content.youtube.continuationActions
import dev.prilaria.tv.content.youtube.getStringProperty
import dev.prilaria.tv.content.youtube.hasValidClickTracking
import dev.prilaria.tv.content.youtube.parseInnertubeCommand
import dev.prilaria.tv.content.youtube.parseItems
import dev.prilaria.tv.content.youtube.parseTapContent
import dev.prilaria.tv.content.youtube.parseUrlEndpoint
import dev.prilaria.tv.content.youtube.parseWebCommandUrl
import dev.prilaria.tv.content.youtube.readStringValue
import dev.prilaria.tv.content.youtube.trimToNull
import dev.prilaria.tv.settings.PlaybackDefaults

import java.io.IOException
import java.io.Reader
import java.net.URI

import com.google.gson.JsonArray as JsonArrayNode
import com.google.gson.JsonElement as JsonElementNode
import com.google.gson.JsonObject as JsonObjectNode
import com.google.gson.JsonPrimitive as JsonPrimitiveNode
import com.google.gson.stream.JsonToken

import e4.a_2 as JsonStreamReader

import okio.BufferedSource

import selectors.ItemSelector

// Token kinds returned by JsonStreamReader.peek()
private val BEGIN_ARRAY = JsonToken.BEGIN_ARRAY
/**
 * Any peek result other than these two kinds is treated by the parsers below as a non-container
 * and consumed with skipValue. A scalar or null found where an object or array was expected is
 * therefore ignored rather than raising an error, and the reader stays positioned at the next key
 * or element.
 */
private val BEGIN_OBJECT = JsonToken.BEGIN_OBJECT

/**
 * Single function object whose behaviour is selected by [mode]; [contextValue] is the captured string argument.
 */
class YouTubeParseFunction(
    @JvmField val contextValue: String,
    @JvmField val mode: Int,
) : (Any?) -> Any? {
    /**
     * Delegates with mode 7, so the instance maps a MediaItem through
     * VideoMapper.toVideoWithFeedback using the given context string. The repository argument is
     * not stored in any field and takes no part in invoke.
     */
    constructor(repository: MediaItemRepository, context: String?) : this(context.orEmpty(), 7)

    /**
     * The unchecked casts are the ones that turn ItemSelector instances and a mode 4 instance of
     * this class into typed lambdas for the sequence pipelines. Generic function types are erased
     * at runtime, so a wrong element type only surfaces as a ClassCastException when an element
     * actually flows through the pipeline.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        // Each branch casts value to the single type it needs. A mismatched argument throws
        // ClassCastException, and a null argument in a branch that casts to a non-null type throws
        // NullPointerException. Any mode outside 0 to 15, including negative ones, falls to the
        // last branch, which treats value as an IntRange and returns that slice of contextValue.
        return when (mode) {
            // Modes 0 and 1 treat contextValue as the script text and the argument as the V8
            // runtime to use. The result is whatever the corresponding V8Wrapper call returns,
            // passed back unchanged.
            0 -> V8Wrapper.executeScript(contextValue, value as V8)
            1 -> V8Wrapper.evaluateScript(contextValue, value as V8)
            // contextValue is passed first together with the AppClient, and the BrowseService2
            // result is returned as is.
            2 -> BrowseService2.browseWithClient(contextValue, value as AppClient)

            3 -> {
                val decrypted = value as String
                decrypted.substringBefore("\u001f") != contextValue
            }

            4 -> {
                // Mode 4 returns true when any entry of the object's actions array, once mapped by
                // ItemSelector(25) to an object (null results are dropped), has a
                // removeItemAction.childId equal to contextValue. A missing or non-array actions
                // field yields an empty sequence, so the answer is false.
                val feedback = value as JsonObjectNode
                val actions = feedback.get("actions") as? JsonArrayNode
                // The lazy sequence and any() together stop mapping at the first matching action,
                // so the selector runs only on entries up to and including the match.
                val actionObjects = actions?.asSequence()
                    ?.mapNotNull(ItemSelector(25) as (JsonElementNode) -> JsonObjectNode?)
                (actionObjects ?: emptySequence()).any { action ->
                    val childId = (action.get("removeItemAction") as? JsonObjectNode)?.get("childId")
                    // Only a JSON string primitive counts as a child id. A numeric childId such as
                    // 42 becomes null here rather than "42", so it never matches, even when
                    // contextValue is "42".
                    val childIdText = if (childId is JsonPrimitiveNode && childId.isString) {
                        childId.getAsString()
                    } else {
                        null
                    }
                    // childIdText is null for every non-string or missing id, and contextValue is
                    // a non-null String, so such actions always compare unequal.
                    childIdText == contextValue
                }
            }

            // Mode 5 returns the feedbackEndpoint's feedbackToken only when one of its actions
            // confirms it. That action must carry an openClientOverlayAction with type
            // CLIENT_OVERLAY_TYPE_DISMISSAL_FOLLOW_UP, a context equal to contextValue, and the
            // very same token. When feedbackEndpoint is absent or not an object, the let block is
            // skipped and the branch yields null.
            5 -> (value as JsonObjectNode)
                .get("feedbackEndpoint").asObject()
                ?.let { feedbackEndpoint ->
                    val feedbackToken = feedbackEndpoint.getStringProperty("feedbackToken")?.takeIf { it.isNotBlank() }
                    // let is inline, so this return and the one inside the loop leave invoke
                    // itself, not just the lambda. A blank token is rejected exactly like a
                    // missing one.
                    if (feedbackToken == null) return null

                    // parseItems is applied to a possibly null array, so an absent or non-array
                    // actions field gives zero iterations and the block falls through to null.
                    val actions = (feedbackEndpoint.get("actions") as? JsonArrayNode).parseItems()
                    for (action in actions) {
                        // An action without an openClientOverlayAction object is passed over
                        // rather than ending the search. The first matching overlay anywhere in
                        // the list therefore wins.
                        val clientOverlayAction = action.get("openClientOverlayAction").asObject()
                            ?: continue
                        // All three conditions must hold. With feedbackToken "T1", an overlay
                        // whose token is "T2" is rejected even when its type and context match,
                        // and the loop moves on to the next action.
                        if (clientOverlayAction.getStringProperty("type") == "CLIENT_OVERLAY_TYPE_DISMISSAL_FOLLOW_UP" &&
                            clientOverlayAction.getStringProperty("context") == contextValue &&
                            clientOverlayAction.getStringProperty("token") == feedbackToken
                        ) {
                            // The token returned is the endpoint's own feedbackToken, not a value
                            // taken from the overlay. The overlay only serves as confirmation.
                            return feedbackToken
                        }
                    }

                    // Reached when no action passed all three checks, including when actions was
                    // empty.
                    null
                }

            // Mode 6 looks up a string for an item that passes hasValidClickTracking. It follows a
            // fixed chain of objects from openPopupAction, only when popupType is MODAL, down to
            // overlayPanelItemListRenderer.items. A missing key or a non-object at any step turns
            // the rest of the chain into null.
            6 -> {
                val item = value as JsonObjectNode
                if (item.hasValidClickTracking()) {
                    // asObject and the safe calls let every level fail softly. For example, a
                    // popup whose overlay is an array instead of an object ends with items ==
                    // null, and the branch returns null.
                    val items = item.get("openPopupAction").asObject()
                        ?.takeIf { it.getStringProperty("popupType") == "MODAL" }
                        ?.get("popup").asObject()
                        ?.get("overlaySectionRenderer").asObject()
                        ?.get("overlay").asObject()
                        ?.get("overlayTwoPanelRenderer").asObject()
                        ?.get("actionPanel").asObject()
                        ?.get("overlayPanelRenderer").asObject()
                        ?.get("content").asObject()
                        ?.get("overlayPanelItemListRenderer").asObject()
                        ?.get("items") as? JsonArrayNode
                    // items is null when the chain broke or when the final value was not a JSON
                    // array.
                    if (items != null) {
                        // Entries are flattened and filtered through numbered selectors. They are
                        // then kept only if a fresh mode 4 instance, built with the same
                        // contextValue, finds a removeItemAction whose childId equals it. The last
                        // selector turns each survivor into a string. The lazy sequence stops at
                        // the first distinct string, and the result is null when nothing survives.
                        return items.parseItems()
                            .flatMap(ItemSelector(26) as (JsonObjectNode) -> Sequence<JsonObjectNode>)
                            .filter(ItemSelector(27) as (JsonObjectNode) -> Boolean)
                            .mapNotNull(ItemSelector(28) as (JsonObjectNode) -> JsonObjectNode?)
                            .filter(YouTubeParseFunction(contextValue, 4) as (JsonObjectNode) -> Boolean)
                            .mapNotNull(ItemSelector(29) as (JsonObjectNode) -> String?)
                            .distinct()
                            .firstOrNull()
                    }
                }
                // Reached when click tracking is not valid or the popup path yields no items
                // array. A present but unmatched list has already returned null from firstOrNull.
                null
            }

            // This is the mode chosen by the secondary constructor. contextValue and the MediaItem
            // go to VideoMapper, whose result is returned.
            7 -> VideoMapper.toVideoWithFeedback(contextValue.ifEmpty { null }, value as MediaItem)

            // Mode 8 reads a channel page from the Reader in one forward pass without building a
            // tree. It collects a description, header links and a channel URL, and returns them in
            // a SectionHeader with a found flag. Only metadata.channelMetadataRenderer and
            // header.c4TabbedHeaderRenderer or header.pageHeaderRenderer are entered. Every other
            // key is skipped whole, and every beginObject or beginArray is matched by endObject or
            // endArray so the reader stays aligned.
            8 -> {
                val reader = value as Reader
                // Two sources can set the description. channelMetadataRenderer.description assigns
                // unconditionally, while the page header description is used only while this is
                // still null. The metadata value therefore prevails whichever part comes first in
                // the stream, and it replaces an earlier header value even when trimToNull turns
                // it into null.
                var description: String? = null
                // Set only from a pageHeaderViewModel that yields a URL. A page with only a
                // c4TabbedHeaderRenderer leaves it null.
                var channelUrl: String? = null
                // One list shared by every link source in the page, in stream order. The c4
                // header's primary and secondary links and the page header's attribution text all
                // append through collectContinuationLinks.
                val links = ArrayList<ChannelLink>()
                // Handed to collectContinuationLinks alongside links on every call, so one set
                // spans all link sources of the page.
                val dedupe = HashSet<String>()
                // Becomes true when a channelMetadataRenderer object has at least one field, when
                // any c4TabbedHeaderRenderer key is present (even a non-object one), or when a
                // pageHeaderViewModel key appears. It reports that a known section was met, not
                // that any value was extracted.
                var found = false
                val baseUrl = URI("https", "www.youtube.com", "/channel/" + contextValue, null)
                val jsonReader = JsonStreamReader(reader)
                // A top-level value that is not an object is consumed whole. The result is then an
                // empty ChannelAbout, a null channel URL and found false.
                if (jsonReader.peek() != BEGIN_OBJECT) {
                    jsonReader.skipValue()
                } else {
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        // Each nextName must be followed by consuming exactly one value. Every
                        // branch either descends into that value or calls skipValue, which keeps
                        // the reader on the next key. An unbalanced branch would misread every
                        // later field.
                        when (jsonReader.nextName()) {
                            "metadata" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                jsonReader.skipValue()
                            } else {
                                jsonReader.beginObject()
                                while (jsonReader.hasNext()) {
                                    when (jsonReader.nextName()) {
                                        "channelMetadataRenderer" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                            jsonReader.skipValue()
                                        } else {
                                            jsonReader.beginObject()
                                            while (jsonReader.hasNext()) {
                                                when (jsonReader.nextName()) {
                                                    "description" -> description = jsonReader.readStringValue()?.trimToNull()
                                                    else -> jsonReader.skipValue()
                                                }
                                                // Set inside the field loop, so an empty
                                                // channelMetadataRenderer object does not mark the
                                                // page as found.
                                                found = true
                                            }
                                            jsonReader.endObject()
                                        }

                                        else -> jsonReader.skipValue()
                                    }
                                }
                                jsonReader.endObject()
                            }

                            "header" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                jsonReader.skipValue()
                            } else {
                                jsonReader.beginObject()
                                while (jsonReader.hasNext()) {
                                    when (jsonReader.nextName()) {
                                        "c4TabbedHeaderRenderer" -> {
                                            // The c4 header is walked only down to
                                            // headerLinks.channelHeaderLinksRenderer. All its
                                            // other fields, such as titles or banners, are
                                            // skipped.
                                            if (jsonReader.peek() != BEGIN_OBJECT) {
                                                jsonReader.skipValue()
                                            } else {
                                                jsonReader.beginObject()
                                                while (jsonReader.hasNext()) {
                                                    when (jsonReader.nextName()) {
                                                        "headerLinks" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                            jsonReader.skipValue()
                                                        } else {
                                                            jsonReader.beginObject()
                                                            while (jsonReader.hasNext()) {
                                                                when (jsonReader.nextName()) {
                                                                    "channelHeaderLinksRenderer" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                        jsonReader.skipValue()
                                                                    } else {
                                                                        jsonReader.beginObject()
                                                                        while (jsonReader.hasNext()) {
                                                                            // primaryLinks and secondaryLinks are parsed
                                                                            // identically. Each array element produces exactly
                                                                            // one collectContinuationLinks call, in array order,
                                                                            // primary links first only if that key comes first
                                                                            // in the stream.
                                                                            when (jsonReader.nextName()) {
                                                                                "primaryLinks",
                                                                                "secondaryLinks",
                                                                                    -> if (jsonReader.peek() != BEGIN_ARRAY) {
                                                                                    jsonReader.skipValue()
                                                                                } else {
                                                                                    jsonReader.beginArray()
                                                                                    while (jsonReader.hasNext()) {
                                                                                        // Reset for every array element so one link's title
                                                                                        // never carries over to the next. A non-object
                                                                                        // element reaches collectContinuationLinks with both
                                                                                        // title and url null.
                                                                                        var title: String? = null
                                                                                        // Reset alongside title, for the same reason: each
                                                                                        // element's URL starts from nothing.
                                                                                        var url: String? = null
                                                                                        if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                            jsonReader.skipValue()
                                                                                        } else {
                                                                                            jsonReader.beginObject()
                                                                                            while (jsonReader.hasNext()) {
                                                                                                when (jsonReader.nextName()) {
                                                                                                    "title" -> {
                                                                                                        // Cleared at each title key. If an element has two
                                                                                                        // title keys, only the later one's text counts.
                                                                                                        title = null
                                                                                                        if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                            jsonReader.skipValue()
                                                                                                        } else {
                                                                                                            jsonReader.beginObject()
                                                                                                            while (jsonReader.hasNext()) {
                                                                                                                when (jsonReader.nextName()) {
                                                                                                                    "content",
                                                                                                                    "simpleText",
                                                                                                                        -> if (title == null) {
                                                                                                                        // The first text wins inside a title. content or
                                                                                                                        // simpleText is taken only while title is null, and
                                                                                                                        // the runs branch likewise takes only the first
                                                                                                                        // run's text. For runs ["Web", "site"] the title is
                                                                                                                        // "Web", not the joined "Website".
                                                                                                                        title = jsonReader.readStringValue()
                                                                                                                    } else {
                                                                                                                        jsonReader.skipValue()
                                                                                                                    }

                                                                                                                    "runs" -> if (jsonReader.peek() != BEGIN_ARRAY) {
                                                                                                                        jsonReader.skipValue()
                                                                                                                    } else {
                                                                                                                        jsonReader.beginArray()
                                                                                                                        while (jsonReader.hasNext()) {
                                                                                                                            if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                                jsonReader.skipValue()
                                                                                                                            } else {
                                                                                                                                jsonReader.beginObject()
                                                                                                                                while (jsonReader.hasNext()) {
                                                                                                                                    when (jsonReader.nextName()) {
                                                                                                                                        "text" -> if (title == null) {
                                                                                                                                            title = jsonReader.readStringValue()
                                                                                                                                        } else {
                                                                                                                                            jsonReader.skipValue()
                                                                                                                                        }

                                                                                                                                        else -> jsonReader.skipValue()
                                                                                                                                    }
                                                                                                                                }
                                                                                                                                jsonReader.endObject()
                                                                                                                            }
                                                                                                                        }
                                                                                                                        jsonReader.endArray()
                                                                                                                    }

                                                                                                                    else -> jsonReader.skipValue()
                                                                                                                }
                                                                                                            }
                                                                                                            jsonReader.endObject()
                                                                                                        }
                                                                                                    }

                                                                                                    "navigationEndpoint" -> {
                                                                                                        // Cleared at each navigationEndpoint key.
                                                                                                        // parseUrlEndpoint's result is always assigned,
                                                                                                        // replacing a URL taken earlier from
                                                                                                        // commandMetadata. commandMetadata is consulted only
                                                                                                        // while no URL is set. So urlEndpoint decides the
                                                                                                        // URL in either key order.
                                                                                                        url = null
                                                                                                        if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                            jsonReader.skipValue()
                                                                                                        } else {
                                                                                                            jsonReader.beginObject()
                                                                                                            while (jsonReader.hasNext()) {
                                                                                                                when (jsonReader.nextName()) {
                                                                                                                    "urlEndpoint" -> url = jsonReader.parseUrlEndpoint()
                                                                                                                    "commandMetadata" -> if (url == null) {
                                                                                                                        url = jsonReader.parseWebCommandUrl()
                                                                                                                    } else {
                                                                                                                        jsonReader.skipValue()
                                                                                                                    }

                                                                                                                    else -> jsonReader.skipValue()
                                                                                                                }
                                                                                                            }
                                                                                                            jsonReader.endObject()
                                                                                                        }
                                                                                                    }

                                                                                                    else -> jsonReader.skipValue()
                                                                                                }
                                                                                            }
                                                                                            jsonReader.endObject()
                                                                                        }
                                                                                        // Called once per element after its object is
                                                                                        // closed. Title and URL are therefore complete here,
                                                                                        // and both the shared list and the shared set
                                                                                        // receive the pair.
                                                                                        collectContinuationLinks(title, url, baseUrl, links, dedupe)
                                                                                    }
                                                                                    // Closing the array returns the reader to the
                                                                                    // renderer object, where the other links array or
                                                                                    // unrelated keys follow.
                                                                                    jsonReader.endArray()
                                                                                }

                                                                                else -> jsonReader.skipValue()
                                                                            }
                                                                        }
                                                                        jsonReader.endObject()
                                                                    }

                                                                    else -> jsonReader.skipValue()
                                                                }
                                                            }
                                                            jsonReader.endObject()
                                                        }

                                                        else -> jsonReader.skipValue()
                                                    }
                                                }
                                                jsonReader.endObject()
                                            }
                                            // Set after the c4 header value has been consumed
                                            // whatever its shape. A c4TabbedHeaderRenderer that is
                                            // null, or has no links at all, still marks the page
                                            // as found.
                                            found = true
                                        }

                                        "pageHeaderRenderer" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                            jsonReader.skipValue()
                                        } else {
                                            jsonReader.beginObject()
                                            while (jsonReader.hasNext()) {
                                                when (jsonReader.nextName()) {
                                                    "content" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                        jsonReader.skipValue()
                                                    } else {
                                                        jsonReader.beginObject()
                                                        while (jsonReader.hasNext()) {
                                                            when (jsonReader.nextName()) {
                                                                "pageHeaderViewModel" -> {
                                                                    // The first onTap URL found under the description
                                                                    // preview's rendererContext.commandContext. It is
                                                                    // declared per pageHeaderViewModel so separate view
                                                                    // models never mix their URLs.
                                                                    var rendererUrl: String? = null
                                                                    // The first onTap URL among suffix.commandRuns. It
                                                                    // is used only when rendererUrl stays null.
                                                                    var suffixUrl: String? = null
                                                                    if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                        jsonReader.skipValue()
                                                                    } else {
                                                                        jsonReader.beginObject()
                                                                        while (jsonReader.hasNext()) {
                                                                            when (jsonReader.nextName()) {
                                                                                "description" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                    jsonReader.skipValue()
                                                                                } else {
                                                                                    jsonReader.beginObject()
                                                                                    while (jsonReader.hasNext()) {
                                                                                        when (jsonReader.nextName()) {
                                                                                            "descriptionPreviewViewModel" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                jsonReader.skipValue()
                                                                                            } else {
                                                                                                jsonReader.beginObject()
                                                                                                while (jsonReader.hasNext()) {
                                                                                                    when (jsonReader.nextName()) {
                                                                                                        "description" -> {
                                                                                                            // No callback is given, so only text is taken. The
                                                                                                            // value is parsed even when a description is already
                                                                                                            // known, because it must be consumed to keep the
                                                                                                            // reader aligned.
                                                                                                            val parsedDescription = jsonReader.parseTapContent(null)
                                                                                                            if (description == null) {
                                                                                                                description = parsedDescription?.trimToNull()
                                                                                                            }
                                                                                                        }

                                                                                                        "rendererContext" -> {
                                                                                                            // Keeps only the first URL reported, so later onTap
                                                                                                            // commands in the same view model cannot replace it.
                                                                                                            val onTap: (String) -> Unit = { url ->
                                                                                                                if (rendererUrl == null) rendererUrl = url
                                                                                                            }
                                                                                                            if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                jsonReader.skipValue()
                                                                                                            } else {
                                                                                                                jsonReader.beginObject()
                                                                                                                while (jsonReader.hasNext()) {
                                                                                                                    when (jsonReader.nextName()) {
                                                                                                                        "commandContext" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                            jsonReader.skipValue()
                                                                                                                        } else {
                                                                                                                            jsonReader.beginObject()
                                                                                                                            while (jsonReader.hasNext()) {
                                                                                                                                when (jsonReader.nextName()) {
                                                                                                                                    "onTap" -> jsonReader.parseInnertubeCommand(onTap)

                                                                                                                                    else -> jsonReader.skipValue()
                                                                                                                                }
                                                                                                                            }
                                                                                                                            jsonReader.endObject()
                                                                                                                        }

                                                                                                                        else -> jsonReader.skipValue()
                                                                                                                    }
                                                                                                                }
                                                                                                                jsonReader.endObject()
                                                                                                            }
                                                                                                        }

                                                                                                        else -> jsonReader.skipValue()
                                                                                                    }
                                                                                                }
                                                                                                jsonReader.endObject()
                                                                                            }

                                                                                            else -> jsonReader.skipValue()
                                                                                        }
                                                                                    }
                                                                                    jsonReader.endObject()
                                                                                }

                                                                                "attribution" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                    jsonReader.skipValue()
                                                                                } else {
                                                                                    jsonReader.beginObject()
                                                                                    while (jsonReader.hasNext()) {
                                                                                        when (jsonReader.nextName()) {
                                                                                            "attributionViewModel" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                jsonReader.skipValue()
                                                                                            } else {
                                                                                                jsonReader.beginObject()
                                                                                                while (jsonReader.hasNext()) {
                                                                                                    when (jsonReader.nextName()) {
                                                                                                        "text" -> {
                                                                                                            // The display text of this attribution entry, read
                                                                                                            // from its content key. The last content key wins.
                                                                                                            var textContent: String? = null
                                                                                                            // Each onTap that parses to a non-null value
                                                                                                            // overwrites the previous one, so the last command
                                                                                                            // run with a command decides the URL. For runs with
                                                                                                            // URLs A then B, B is used.
                                                                                                            var onTap: String? = null
                                                                                                            if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                jsonReader.skipValue()
                                                                                                            } else {
                                                                                                                jsonReader.beginObject()
                                                                                                                while (jsonReader.hasNext()) {
                                                                                                                    when (jsonReader.nextName()) {
                                                                                                                        "content" -> textContent = jsonReader.readStringValue()
                                                                                                                        "commandRuns" -> if (jsonReader.peek() != BEGIN_ARRAY) {
                                                                                                                            jsonReader.skipValue()
                                                                                                                        } else {
                                                                                                                            jsonReader.beginArray()
                                                                                                                            while (jsonReader.hasNext()) {
                                                                                                                                if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                                    jsonReader.skipValue()
                                                                                                                                } else {
                                                                                                                                    jsonReader.beginObject()
                                                                                                                                    while (jsonReader.hasNext()) {
                                                                                                                                        when (jsonReader.nextName()) {
                                                                                                                                            "onTap" -> jsonReader.parseInnertubeCommand(null)?.let { onTap = it }
                                                                                                                                            else -> jsonReader.skipValue()
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                    jsonReader.endObject()
                                                                                                                                }
                                                                                                                            }
                                                                                                                            jsonReader.endArray()
                                                                                                                        }

                                                                                                                        else -> jsonReader.skipValue()
                                                                                                                    }
                                                                                                                }
                                                                                                                jsonReader.endObject()
                                                                                                            }
                                                                                                            // Called once per attribution text, even when
                                                                                                            // content or onTap is missing. What to do with a
                                                                                                            // null title or URL is left to
                                                                                                            // collectContinuationLinks.
                                                                                                            collectContinuationLinks(textContent, onTap, baseUrl, links, dedupe)
                                                                                                        }

                                                                                                        "suffix" -> {
                                                                                                            // Uses the same first-wins rule as the
                                                                                                            // rendererContext callback, but writes suffixUrl.
                                                                                                            val onTap: (String) -> Unit = { url ->
                                                                                                                if (suffixUrl == null) suffixUrl = url
                                                                                                            }
                                                                                                            if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                jsonReader.skipValue()
                                                                                                            } else {
                                                                                                                jsonReader.beginObject()
                                                                                                                while (jsonReader.hasNext()) {
                                                                                                                    // Only commandRuns is entered inside suffix. Any
                                                                                                                    // other key, and a commandRuns that is not an array,
                                                                                                                    // is skipped whole.
                                                                                                                    if (jsonReader.nextName() != "commandRuns") {
                                                                                                                        jsonReader.skipValue()
                                                                                                                    } else if (jsonReader.peek() != BEGIN_ARRAY) {
                                                                                                                        jsonReader.skipValue()
                                                                                                                    } else {
                                                                                                                        jsonReader.beginArray()
                                                                                                                        while (jsonReader.hasNext()) {
                                                                                                                            if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                                jsonReader.skipValue()
                                                                                                                            } else {
                                                                                                                                jsonReader.beginObject()
                                                                                                                                while (jsonReader.hasNext()) {
                                                                                                                                    when (jsonReader.nextName()) {
                                                                                                                                        "onTap" -> jsonReader.parseInnertubeCommand(onTap)
                                                                                                                                        else -> jsonReader.skipValue()
                                                                                                                                    }
                                                                                                                                }
                                                                                                                                jsonReader.endObject()
                                                                                                                            }
                                                                                                                        }
                                                                                                                        jsonReader.endArray()
                                                                                                                    }
                                                                                                                }
                                                                                                                jsonReader.endObject()
                                                                                                            }
                                                                                                        }

                                                                                                        else -> jsonReader.skipValue()
                                                                                                    }
                                                                                                }
                                                                                                jsonReader.endObject()
                                                                                            }

                                                                                            else -> jsonReader.skipValue()
                                                                                        }
                                                                                    }
                                                                                    jsonReader.endObject()
                                                                                }

                                                                                else -> jsonReader.skipValue()
                                                                            }
                                                                        }
                                                                        jsonReader.endObject()
                                                                    }
                                                                    // The renderer URL is preferred over the suffix URL;
                                                                    // a null renderer URL with suffix URL S gives S.
                                                                    // channelUrl is overwritten only by a non-null
                                                                    // result, so a later view model without URLs keeps
                                                                    // an earlier one.
                                                                    val headerUrl = rendererUrl ?: suffixUrl
                                                                    if (headerUrl != null) {
                                                                        channelUrl = headerUrl
                                                                    }
                                                                    // Set even when the view model was not an object or
                                                                    // produced nothing.
                                                                    found = true
                                                                }

                                                                else -> jsonReader.skipValue()
                                                            }
                                                        }
                                                        jsonReader.endObject()
                                                    }

                                                    else -> jsonReader.skipValue()
                                                }
                                            }
                                            jsonReader.endObject()
                                        }

                                        else -> jsonReader.skipValue()
                                    }
                                }
                                jsonReader.endObject()
                            }

                            else -> jsonReader.skipValue()
                        }
                    }
                    jsonReader.endObject()
                }
                // The third ChannelAbout argument is always null here. links is the same list
                // filled during parsing, possibly empty.
                SectionHeader(ChannelAbout(description, links, null), channelUrl, found)
            }

            // Mode 9 parses a continuation response from the Reader. It descends into
            // onResponseReceivedEndpoints, into entries keyed by a name in continuationActions,
            // then into continuationItems. It returns a ChannelAbout built from the first
            // aboutChannelRenderer that belongs to the contextValue channel, or null when none
            // qualifies or the top level is not an object.
            9 -> {
                val reader = value as Reader
                // Same base URL as in mode 8, again only forwarded to collectContinuationLinks.
                val baseUrl = URI("https", "www.youtube.com", "/channel/" + contextValue, null)
                val jsonReader = JsonStreamReader(reader)
                // Once set it is never replaced. Later items are still parsed and consumed so the
                // whole response is read in order.
                var about: ChannelAbout? = null
                if (jsonReader.peek() != BEGIN_OBJECT) {
                    jsonReader.skipValue()
                } else {
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "onResponseReceivedEndpoints" -> if (jsonReader.peek() != BEGIN_ARRAY) {
                                jsonReader.skipValue()
                            } else {
                                jsonReader.beginArray()
                                while (jsonReader.hasNext()) {
                                    if (jsonReader.peek() != BEGIN_OBJECT) {
                                        jsonReader.skipValue()
                                    } else {
                                        jsonReader.beginObject()
                                        while (jsonReader.hasNext()) {
                                            when (jsonReader.nextName()) {
                                                in continuationActions -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                    jsonReader.skipValue()
                                                } else {
                                                    jsonReader.beginObject()
                                                    while (jsonReader.hasNext()) {
                                                        when (jsonReader.nextName()) {
                                                            "continuationItems" -> if (jsonReader.peek() != BEGIN_ARRAY) {
                                                                jsonReader.skipValue()
                                                            } else {
                                                                jsonReader.beginArray()
                                                                while (jsonReader.hasNext()) {
                                                                    if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                        jsonReader.skipValue()
                                                                    } else {
                                                                        jsonReader.beginObject()
                                                                        while (jsonReader.hasNext()) {
                                                                            when (jsonReader.nextName()) {
                                                                                "aboutChannelRenderer" -> {
                                                                                    // Fresh per renderer, so a rejected renderer's
                                                                                    // description never leaks into an accepted one.
                                                                                    var parsedDescription: String? = null
                                                                                    // A per-renderer list, so links of a rejected
                                                                                    // renderer are discarded with it.
                                                                                    val parsedLinks = ArrayList<ChannelLink>()
                                                                                    // A per-renderer set, so duplicate handling never
                                                                                    // spans two renderers.
                                                                                    val parsedDedupe = HashSet<String>()
                                                                                    // Starts true, so a view model without a channelId
                                                                                    // key is accepted. Only a channelId that differs, or
                                                                                    // one that reads as null, rejects the renderer.
                                                                                    var ownerCheckPassed = true
                                                                                    // Set once per field of aboutChannelViewModel. A
                                                                                    // renderer with no such view model, or with an empty
                                                                                    // one, never qualifies.
                                                                                    var renderFound = false
                                                                                    if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                        jsonReader.skipValue()
                                                                                    } else {
                                                                                        jsonReader.beginObject()
                                                                                        while (jsonReader.hasNext()) {
                                                                                            when (jsonReader.nextName()) {
                                                                                                "metadata" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                    jsonReader.skipValue()
                                                                                                } else {
                                                                                                    jsonReader.beginObject()
                                                                                                    while (jsonReader.hasNext()) {
                                                                                                        when (jsonReader.nextName()) {
                                                                                                            "aboutChannelViewModel" -> if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                jsonReader.skipValue()
                                                                                                            } else {
                                                                                                                jsonReader.beginObject()
                                                                                                                while (jsonReader.hasNext()) {
                                                                                                                    when (jsonReader.nextName()) {
                                                                                                                        "channelId" -> {
                                                                                                                            val channelId = jsonReader.readStringValue()
                                                                                                                            // The last channelId key wins. With contextValue
                                                                                                                            // "UC1", a channelId of "UC2" rejects this renderer
                                                                                                                            // even though its fields are still parsed.
                                                                                                                            ownerCheckPassed = channelId == contextValue
                                                                                                                        }

                                                                                                                        "description" -> {
                                                                                                                            // Assigned each time the key appears, so the last
                                                                                                                            // description in the view model is the one kept.
                                                                                                                            parsedDescription = jsonReader.readStringValue()?.trimToNull()
                                                                                                                        }

                                                                                                                        "links" -> if (jsonReader.peek() != BEGIN_ARRAY) {
                                                                                                                            jsonReader.skipValue()
                                                                                                                        } else {
                                                                                                                            jsonReader.beginArray()
                                                                                                                            while (jsonReader.hasNext()) {
                                                                                                                                if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                                    jsonReader.skipValue()
                                                                                                                                } else {
                                                                                                                                    jsonReader.beginObject()
                                                                                                                                    while (jsonReader.hasNext()) {
                                                                                                                                        when (jsonReader.nextName()) {
                                                                                                                                            "channelExternalLinkViewModel" -> {
                                                                                                                                                // Reset for every channelExternalLinkViewModel, so
                                                                                                                                                // each link carries only its own URL and title.
                                                                                                                                                var linkUrl: String? = null
                                                                                                                                                var title: String? = null
                                                                                                                                                if (jsonReader.peek() != BEGIN_OBJECT) {
                                                                                                                                                    jsonReader.skipValue()
                                                                                                                                                } else {
                                                                                                                                                    jsonReader.beginObject()
                                                                                                                                                    while (jsonReader.hasNext()) {
                                                                                                                                                        when (jsonReader.nextName()) {
                                                                                                                                                            "title" -> title = jsonReader.parseTapContent(null)
                                                                                                                                                            "link" -> {
                                                                                                                                                                val parsed = jsonReader.parseTapContent { url ->
                                                                                                                                                                    if (linkUrl == null) linkUrl = url
                                                                                                                                                                }
                                                                                                                                                                if (linkUrl == null && parsed != null && parsed.startsWith("https://")) {
                                                                                                                                                                    linkUrl = parsed
                                                                                                                                                                }
                                                                                                                                                            }

                                                                                                                                                            else -> jsonReader.skipValue()
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                    jsonReader.endObject()
                                                                                                                                                }
                                                                                                                                                // Called once per link view model, even a non-object
                                                                                                                                                // one. It receives the renderer's own list and set,
                                                                                                                                                // not a shared page-wide pair.
                                                                                                                                                collectContinuationLinks(title, linkUrl, baseUrl, parsedLinks, parsedDedupe)
                                                                                                                                            }

                                                                                                                                            else -> jsonReader.skipValue()
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                    jsonReader.endObject()
                                                                                                                                }
                                                                                                                            }
                                                                                                                            jsonReader.endArray()
                                                                                                                        }

                                                                                                                        else -> jsonReader.skipValue()
                                                                                                                    }
                                                                                                                    // Placed inside the field loop, so it only becomes
                                                                                                                    // true once the view model has at least one key.
                                                                                                                    renderFound = true
                                                                                                                }
                                                                                                                jsonReader.endObject()
                                                                                                            }

                                                                                                            else -> jsonReader.skipValue()
                                                                                                        }
                                                                                                    }
                                                                                                    jsonReader.endObject()
                                                                                                }

                                                                                                else -> jsonReader.skipValue()
                                                                                            }
                                                                                        }
                                                                                        jsonReader.endObject()
                                                                                    }
                                                                                    // Only the first about renderer of this channel is kept
                                                                                    if (renderFound && ownerCheckPassed && about == null) {
                                                                                        // The Kotlin list built for this renderer becomes
                                                                                        // the about links as is. The third argument is null,
                                                                                        // matching mode 8.
                                                                                        about = ChannelAbout(parsedDescription, parsedLinks, null)
                                                                                    }
                                                                                }

                                                                                else -> jsonReader.skipValue()
                                                                            }
                                                                        }
                                                                        jsonReader.endObject()
                                                                    }
                                                                }
                                                                jsonReader.endArray()
                                                            }

                                                            else -> jsonReader.skipValue()
                                                        }
                                                    }
                                                    jsonReader.endObject()
                                                }

                                                else -> jsonReader.skipValue()
                                            }
                                        }
                                        jsonReader.endObject()
                                    }
                                }
                                jsonReader.endArray()
                            }

                            else -> jsonReader.skipValue()
                        }
                    }
                    jsonReader.endObject()
                }
                // Null when no aboutChannelRenderer passed both checks, or when the response had
                // none.
                about
            }

            // Mode 10 parses the response text as JSON and searches the screens array for a
            // lounge token.
            10 -> {
                val message = value as BufferedSource
                // A non-object response, a missing screens array, no screen with this id, or only
                // blank tokens all end in an IOException. The caller therefore gets either a
                // usable token or an exception, never null.
                val response = LoungeParser.toJsonObject(LoungeParser.parseJson(message.readUtf8()))
                // First screen with the requested id that carries a non-blank lounge token
                LoungeParser.toJsonArray(response?.get("screens"))
                    ?.firstNotNullOfOrNull { screen ->
                        LoungeParser.toJsonObject(screen)
                            ?.takeIf { LoungeParser.toStringValue(it.get("screenId")) == contextValue }
                            ?.let { LoungeParser.toStringValue(it.get("loungeToken")) }
                            ?.takeIf { !it.isBlank() }
                    }
                    ?: throw IOException("Missing Lounge token")
            }
            // Mode 11 appends a tlang parameter whose value is percent-encoded by Uri.encode. The
            // parameter is joined with '&', so contextValue is expected to already carry a query.
            // For example, "…?v=x" with "de" gives "…?v=x&tlang=de", and "zh Hans" is sent as
            // "zh%20Hans".
            11 -> contextValue + "&tlang=" + Uri.encode(value as String)
            // Mode 12 is the exact negation of mode 13: true when the string does not start with
            // contextValue.
            12 -> !(value as String).startsWith(contextValue)
            // Case-sensitive prefix test against contextValue.
            13 -> (value as String).startsWith(contextValue)
            // Returns a new PlaybackDefaults through the data class copy, with only subtitles
            // replaced by contextValue. The argument itself is not changed.
            14 -> (value as PlaybackDefaults).copy(subtitles = contextValue)
            // Like mode 14, but only the preferred audio language is replaced. The final else branch takes a closed
            // IntRange, so 0..2 on "abcdef" gives "abc", and an out-of-bounds range throws
            // StringIndexOutOfBoundsException.
            15 -> (value as PlaybackDefaults).copy(preferredAudioLanguage = contextValue)
            else -> contextValue.substring(value as IntRange)
        }
    }

}

/** The name the rest of the app calls this function by. */
typealias b_2 = YouTubeParseFunction
