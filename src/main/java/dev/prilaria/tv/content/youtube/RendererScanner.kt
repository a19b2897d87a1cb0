/*
 * Acts as a visitor called once per named node, writing into cells and a map owned by the caller,
 * who reads them after the walk. Video and lockup nodes map a content id to their delete entry's
 * endpoint. Header buttons fill the play, pause and delete cells by icon, and continuation nodes
 * supply a paging token.
 */
package dev.prilaria.tv.content.youtube

import kotlin.jvm.internal.Ref
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class RendererScanner(
    private val continuationRef: Ref.ObjectRef<String?>,
    private val deleteEndpoints: LinkedHashMap<String, String>,
    private val deleteRef: Ref.ObjectRef<String?>,
    private val pauseRef: Ref.ObjectRef<String?>,
    private val playRef: Ref.ObjectRef<String?>,
) : (String, JsonObject) -> Unit {
    override fun invoke(name: String, node: JsonObject) {
        val renderer = node

        // A missing or blank videoId skips the node, so the delete item is only searched when an
        // id exists to key it.
        if (name == "videoRenderer") renderer.stringAt("videoId")?.takeIf { !it.isBlank() }?.let { id ->
            val menu = renderer.objectAt("menu")
            // The first delete-icon menu item decides; its service endpoint supplies the value.
            val endpoint = menu?.objectAt("menuRenderer")?.arrayAt("items")?.asList()
                ?.firstNotNullOfOrNull { item ->
                    (item as? JsonObject)?.asJsonObject?.objectAt("menuServiceItemRenderer")
                        ?.takeIf { it.objectAt("icon")?.stringAt("iconType") == "DELETE" }
                }?.objectAt("serviceEndpoint")?.endpointToken()
            // A node with no delete item leaves any earlier entry for the same id in place, while
            // a later node that has one overwrites it.
            if (endpoint != null) deleteEndpoints[id] = endpoint
        }
        if (name == "lockupViewModel") renderer.stringAt("contentId")?.takeIf { !it.isBlank() }?.let { id ->
            // The overflow menu's sheet lists the remove action; take the first
            // delete-icon entry that yields an endpoint.
            val sheet = renderer.objectAt("metadata")?.objectAt("lockupMetadataViewModel")
                ?.objectAt("menuButton")?.objectAt("buttonViewModel")?.objectAt("onTap")?.objectAt("innertubeCommand")
                ?.objectAt("showSheetCommand")?.objectAt("panelLoadingStrategy")?.objectAt("inlineContent")
                ?.objectAt("sheetViewModel")?.objectAt("content")?.objectAt("listViewModel")?.arrayAt("listItems")
            val endpoint = sheet?.asList()?.firstNotNullOfOrNull { item ->
                val listItem = (item as? JsonObject)?.asJsonObject?.objectAt("listItemViewModel") ?: return@firstNotNullOfOrNull null
                val icon = listItem.objectAt("leadingImage")?.arrayAt("sources")?.firstOrNull()
                    ?.let { (it as? JsonObject)?.asJsonObject }?.objectAt("clientResource")?.stringAt("imageName")
                if (icon == "DELETE") {
                    // The token form is preferred, and the string form is the fallback when no
                    // token comes back.
                    listItem.objectAt("rendererContext")?.objectAt("commandContext")?.objectAt("onTap")
                        ?.objectAt("innertubeCommand")?.let { it.endpointToken() ?: it.endpointString() }
                } else null
            }
            if (endpoint != null) deleteEndpoints[id] = endpoint
        }

        // play, pause and delete actions come from the feed header's buttons
        if (name == "browseFeedActionsRenderer") {
            // Buttons with neither a service nor a navigation endpoint are skipped, and the
            // service endpoint wins when both exist.
            renderer.arrayAt("contents")?.asList()?.forEach { action ->
                val endpoint = (action as? JsonObject)?.asJsonObject?.objectAt("buttonRenderer")
                    ?.let { button ->
                        (button.objectAt("serviceEndpoint") ?: button.objectAt("navigationEndpoint"))
                            ?.endpointString()?.let { button to it }
                    }
                    ?: return@forEach
                // Other icons are ignored, and if two buttons share an icon, the later one
                // overwrites the cell.
                when (endpoint.first.objectAt("icon")?.stringAt("iconType")) {
                    "PLAY_OUTLINED" -> playRef.element = endpoint.second
                    "PAUSE_OUTLINED" -> pauseRef.element = endpoint.second
                    "DELETE" -> deleteRef.element = endpoint.second
                }
            }
        }

        // Once a token is stored, later continuation nodes are ignored, so the first non-blank
        // token in walk order wins.
        if (continuationRef.element == null) {
            val token = when (name) {
                "continuationItemRenderer" -> renderer.objectAt("continuationEndpoint")
                    ?.objectAt("continuationCommand")?.stringAt("token")
                "nextContinuationData" -> renderer.stringAt("continuation")
                else -> null
            }
            // A blank token stores null, which keeps the cell open for the next continuation node.
            continuationRef.element = token?.takeUnless { it.isBlank() }
        }
    }
}

internal fun JsonObject.stringAt(name: String): String? = YouTubeResponseParser.stringProperty(this, name)
internal fun JsonObject.objectAt(name: String): JsonObject? = YouTubeResponseParser.objectProperty(this, name)
internal fun JsonObject.arrayAt(name: String): JsonArray? = YouTubeResponseParser.arrayProperty(this, name)

/** The endpoint's feedback token. */
internal fun JsonObject.endpointToken(): String? = YouTubeResponseParser.feedbackToken(this)

/** The endpoint's feedback token, directly or behind its confirm dialog. */
internal fun JsonObject.endpointString(): String? = endpointToken() ?: YouTubeResponseParser.confirmDialogToken(this)

// The names the channel-about parser imports for these tree helpers.
fun JsonElement?.asObject(): JsonObject? = this as? JsonObject
fun JsonObject.getStringProperty(name: String): String? = YouTubeResponseParser.stringProperty(this, name)
fun JsonObject.hasValidClickTracking(): Boolean = YouTubeResponseParser.hasTrackingMarker(this)

/** The objects of a possibly missing array, in order; other entries are left out. */
fun JsonArray?.parseItems(): Sequence<JsonObject> = YouTubeResponseParser.commandSequence(this).filterNotNull()
