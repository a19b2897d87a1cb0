/*
 * Encodes a search filter into a varint-keyed binary params string, then runs a TV search request
 * and maps its sections into media groups. The filter fields go into an outer buffer. A nested
 * buffer holds the sort order and then the outer bytes with a length prefix. The nested bytes are
 * base64-encoded and percent-escaped into the JSON body. An unsuccessful response, a null body or
 * a thrown request ends in a ContentException or the request's own exception.
 */
package dev.prilaria.tv.content.youtube

import common.SharedState
import app.dispatch.TaggedHolder
import com.dortevo.youtubeapi.app.AppService
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.common.models.impl.mediagroup.SearchSectionMediaGroup
import com.dortevo.youtubeapi.search.v2.gen.getSections
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.DateFilter
import dev.prilaria.tv.content.DurationFilter
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FeatureFilter
import dev.prilaria.tv.content.SearchFilter
import dev.prilaria.tv.content.SortOrder
import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable
import org.json.JSONObject

class SearchSectionsCall(
    val provider: SharedState,
    val query: String,
    val filter: SearchFilter,
) : Callable<Any?> {

    override fun call(): Any? {
        val holder = (provider.fourth as Lazy<*>).value as SearchServiceHolder
        val outer = TaggedHolder(10)
        val data = outer.target as ByteArrayOutputStream
        val uploaded = filter.uploaded
        // Default choices such as any date, any duration and relevance sort write nothing, so an
        // all-default filter emits only the fixed 16 then 1 pair in the outer buffer.
        if (uploaded != DateFilter.ANY) {
            outer.writeVarint(8)
            outer.writeVarint(uploaded.number)
        }
        outer.writeVarint(16)
        outer.writeVarint(1)
        val duration = filter.duration
        if (duration != DurationFilter.ANY) {
            outer.writeVarint(24)
            outer.writeVarint(duration.number)
        }
        // Iterating the enum entries rather than the set fixes the feature order, so equal filters
        // always give identical bytes.
        val enabled = FeatureFilter.entries.filter { it in filter.features }
        for (feature in enabled) {
            // The key is the feature number shifted left by 3 with low bits zero. For example,
            // feature number 4 writes key 32 and then the value 1.
            outer.writeVarint(feature.number shl 3)
            outer.writeVarint(1)
        }
        val nested = TaggedHolder(10)
        val nestedData = nested.target as ByteArrayOutputStream
        val sort = filter.sort
        if (sort != SortOrder.RELEVANCE) {
            nested.writeVarint(8)
            nested.writeVarint(sort.number)
        }
        // The outer bytes are read only after all outer fields are written; the nested buffer then
        // gets key 18, the byte count and the raw bytes.
        val encoded = data.toByteArray()
        nested.writeVarint(18)
        nested.writeVarint(encoded.size)
        nestedData.write(encoded)
        val params = nestedData.toByteArray()
        // Standard base64 of the serialized filter, then percent-escaped for the request body.
        val sb = StringBuilder()
        for (i in 0 until params.size step 3) {
            val count = minOf(3, params.size - i)
            var triple = 0
            // The mask with 255 stops negative bytes from sign-extending. Positions past the end
            // of the input are filled with zero bits.
            for (j in 0 until 3) triple = triple shl 8 or if (j < count) params[i + j].toInt() and 255 else 0
            // A group of count bytes emits count+1 characters and then pads with '='. For example,
            // 2 bytes give three characters and one '=', and 1 byte gives two characters and two
            // '='.
            for (s in 0 until 4) sb.append(
                if (s <= count) "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"[triple shr 18 - s * 6 and 63]
                else '='
            )
        }
        // The escapes keep '+', '/' and '=' from being altered when the value is embedded in the
        // request body.
        val encodedParams = sb.toString()
            .replace("+", "%2B")
            .replace("/", "%2F")
            .replace("=", "%3D")

        // Authentication is checked before the body is built and sent, so the request carries the
        // current sign-in state.
        YouTubeSignInService.instance().checkAuth()
        val body = PostDataHelper.createQueryTV(
            """"query":${JSONObject.quote(query)},"params":"$encodedParams"""",
        )
        val result = holder.searchApi.getSearchResult(body, AppService.instance().visitorData).execute()
        val sections = if (!result.raw().isSuccessful) {
            // On a failed status the error body is closed to release the connection, and the null
            // that follows turns into UNAVAILABLE below.
            result.errorBody()?.close()
            null
        } else {
            // A null body gives null and so UNAVAILABLE, while a body with no sections gives an
            // empty list. Null sections are dropped before wrapping.
            result.body()?.getSections().let { found ->
                if (result.body() == null) null
                else found.orEmpty().mapNotNull { it?.let(::SearchSectionMediaGroup) }
            }
        }
        return sections ?: throw ContentException(ErrorKind.UNAVAILABLE)
    }
}
