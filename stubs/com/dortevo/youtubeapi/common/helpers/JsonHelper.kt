/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.helpers

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Reads InnerTube answers: paths, texts and renderer searches over Gson trees. */
object JsonHelper {
    @JvmStatic
    fun parse(text: String?): JsonObject? = try {
        text?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: RuntimeException) {
        null
    }

    /** Follows keys (String) and indices (Int) from [root]; null where the path breaks. */
    @JvmStatic
    fun at(root: JsonElement?, vararg path: Any): JsonElement? {
        var cur = root
        for (step in path) {
            cur = when {
                cur == null || cur.isJsonNull -> return null
                step is String && cur.isJsonObject -> cur.asJsonObject.get(step)
                step is Int && cur.isJsonArray -> cur.asJsonArray.let { if (step < it.size()) it[step] else null }
                else -> return null
            }
        }
        return cur?.takeIf { !it.isJsonNull }
    }

    fun obj(root: JsonElement?, vararg path: Any): JsonObject? = at(root, *path)?.takeIf { it.isJsonObject }?.asJsonObject

    fun arr(root: JsonElement?, vararg path: Any): JsonArray? = at(root, *path)?.takeIf { it.isJsonArray }?.asJsonArray

    fun str(root: JsonElement?, vararg path: Any): String? =
        at(root, *path)?.takeIf { it.isJsonPrimitive }?.asString

    fun bool(root: JsonElement?, vararg path: Any): Boolean =
        at(root, *path)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isBoolean) it.asBoolean else it.asString == "true" } ?: false

    /** A text field: a plain string, {simpleText}, {runs:[{text}]} or {content}. */
    fun text(root: JsonElement?, vararg path: Any): String? {
        val el = at(root, *path) ?: return null
        if (el.isJsonPrimitive) return el.asString
        if (!el.isJsonObject) return null
        val o = el.asJsonObject
        str(o, "simpleText")?.let { return it }
        str(o, "content")?.let { return it }
        val runs = arr(o, "runs") ?: return null
        return runs.joinToString("") { str(it, "text").orEmpty() }
    }

    /** The largest thumbnail URL of {thumbnails:[{url,width}]}, or of {sources:[{url}]}. */
    fun thumbnail(root: JsonElement?, vararg path: Any): String? {
        val el = at(root, *path) ?: return null
        val list = arr(el, "thumbnails") ?: arr(el, "sources") ?: arr(el, "image", "sources") ?: return null
        val url = list.maxByOrNull { at(it, "width")?.asInt ?: 0 }?.let { str(it, "url") } ?: return null
        return if (url.startsWith("//")) "https:$url" else url
    }

    /** Every object under [root] held by a key named [key], depth first, not looking inside a match. */
    fun findAll(root: JsonElement?, key: String, out: MutableList<JsonObject> = ArrayList()): MutableList<JsonObject> {
        when {
            root == null -> {}
            root.isJsonObject -> for ((k, v) in root.asJsonObject.entrySet()) {
                if (k == key && v.isJsonObject) out.add(v.asJsonObject) else findAll(v, key, out)
            }
            root.isJsonArray -> for (v in root.asJsonArray) findAll(v, key, out)
        }
        return out
    }

    fun findFirst(root: JsonElement?, key: String): JsonObject? = findAll(root, key).firstOrNull()

    /** The first string held by [key] anywhere under [root]. */
    fun findString(root: JsonElement?, key: String): String? {
        when {
            root == null -> {}
            root.isJsonObject -> for ((k, v) in root.asJsonObject.entrySet()) {
                if (k == key && v.isJsonPrimitive) return v.asString
                findString(v, key)?.let { return it }
            }
            root.isJsonArray -> for (v in root.asJsonArray) findString(v, key)?.let { return it }
        }
        return null
    }
}
