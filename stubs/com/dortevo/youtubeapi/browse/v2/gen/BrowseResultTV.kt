/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.browse.v2.gen

import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.dortevo.youtubeapi.common.models.gen.NavigationEndpoint
import com.google.gson.JsonObject

/** A browse answer of the TV client, read lazily from its JSON. */
class BrowseResultTV(val json: JsonObject) {
    val contents: Contents? get() = J.obj(json, "contents")?.let(::Contents)

    class Contents(val json: JsonObject) {
        val tvBrowseRenderer: TvBrowseRenderer? get() = J.obj(json, "tvBrowseRenderer")?.let(::TvBrowseRenderer)

        class TvBrowseRenderer(val json: JsonObject) {
            val content: Content? get() = J.obj(json, "content")?.let(::Content)

            class Content(val json: JsonObject) {
                val tvSurfaceContentRenderer: TvSurfaceContentRenderer?
                    get() = J.obj(json, "tvSurfaceContentRenderer")?.let(::TvSurfaceContentRenderer)
            }
        }
    }
}

class TvSurfaceContentRenderer(val json: JsonObject) {
    val content: Content? get() = J.obj(json, "content")?.let(::Content)

    class Content(val json: JsonObject) {
        val gridRenderer: JsonObject? get() = J.obj(json, "gridRenderer")
        val twoColumnRenderer: TwoColumnRenderer? get() = J.obj(json, "twoColumnRenderer")?.let(::TwoColumnRenderer)
    }
}

class TwoColumnRenderer(val json: JsonObject) {
    val rightColumn: RightColumn? get() = J.obj(json, "rightColumn")?.let(::RightColumn)

    class RightColumn(val json: JsonObject) {
        val playlistVideoListRenderer: JsonObject? get() = J.obj(json, "playlistVideoListRenderer")
    }
}

/** A tab of the TV client's side navigation (the subscriptions page lists one per channel). */
class Tab(val json: JsonObject) {
    val title: String? get() = J.text(json, "title")
    val thumbnail: String? get() = J.thumbnail(json, "thumbnail")
}

/** A shelf of a browse answer: {shelfRenderer:{...}}. */
class Shelf(val json: JsonObject) {
    val shelfRenderer: ShelfRenderer? get() = J.obj(json, "shelfRenderer")?.let(::ShelfRenderer)

    class ShelfRenderer(val json: JsonObject) {
        val title: String? get() = J.text(json, "title") ?: J.findFirst(json["headerRenderer"], "title")?.let { J.text(it) }
        val endpoint: NavigationEndpoint? get() = J.obj(json, "endpoint")?.let(::NavigationEndpoint)
    }
}

/** The answer of the guide (side menu) endpoint. */
class GuideResult(val json: JsonObject)

/** An entry of the guide: a subscribed channel. */
class GuideItem(val json: JsonObject) {
    val title: String? get() = J.text(json, "formattedTitle") ?: J.text(json, "title")
    val thumbnail: String? get() = J.thumbnail(json, "thumbnail")
}

fun BrowseResultTV.getTabs(): List<Tab>? =
    J.findFirst(json, "tvSecondaryNavSectionRenderer")?.let { J.arr(it, "tabs") }?.mapNotNull { J.obj(it, "tabRenderer")?.let(::Tab) }

fun BrowseResultTV.getShelves(): List<Shelf?>? = J.findAll(json, "shelfRenderer").map { s -> Shelf(JsonObject().apply { add("shelfRenderer", s) }) }

fun Tab.getBrowseId(): String? = J.str(json, "endpoint", "browseEndpoint", "browseId")

fun Tab.getParams(): String? = J.str(json, "endpoint", "browseEndpoint", "params")

fun GuideResult.getFirstSubs(): List<GuideItem?>? = J.findFirst(json, "guideSubscriptionsSectionRenderer")
    ?.let { J.arr(it, "items") }?.mapNotNull { J.obj(it, "guideEntryRenderer")?.let(::GuideItem) }

fun GuideResult.getCollapsibleSubs(): List<GuideItem?>? = J.findFirst(json, "guideSubscriptionsSectionRenderer")
    ?.let { J.findFirst(it, "guideCollapsibleEntryRenderer") }
    ?.let { J.arr(it, "expandableItems") }?.mapNotNull { J.obj(it, "guideEntryRenderer")?.let(::GuideItem) }

fun GuideItem.getBrowseId(): String? = J.str(json, "navigationEndpoint", "browseEndpoint", "browseId")

fun GuideItem.isLive(): Boolean? = J.at(json, "badges", "liveBroadcasting")?.asBoolean
