/*
 * Carries out a save or remove of one playlist id using the owner's access lookup, playlist API
 * and status reader. Each branch first checks the playlist's current access, then sends the API
 * request. When the reported status is not STATUS_SUCCEEDED, it checks the resulting state before
 * failing. A save is accepted if the playlist now reads as SAVED. A removal is accepted if the
 * playlist page answers 404 or 410, or shows an ERROR alert with no contents object.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.dortevo.youtubeapi.playlist.PlaylistApi
import com.dortevo.youtubeapi.playlist.PlaylistApiHelper
import dev.prilaria.tv.content.PlaylistAccess

/**
 * Playlist action for a playlist id: mode 0 saves a foreign playlist, any other mode removes an
 * owned one. Failures go through [PendingFuture.fail].
 */
internal class PlaylistActionHandler(
    val owner: PendingFuture,
    val mode: Int
) : (String) -> Unit {
    /**
     * Implementing the function type lets an instance be passed wherever a (String) -> Unit is
     * expected.
     */
    override fun invoke(id: String) {
        when (mode) {
            0 -> {
                // Ordinal 1 needs a save request, ordinal 2 needs nothing, any other fails.
                when (owner.accessOf(id).ordinal) {
                    1 -> {
                        val request = (owner.playlistApi.value as PlaylistApi)
                            .saveForeignPlaylist(PlaylistApiHelper.getSaveRemoveForeignPlaylistQuery(id)).request()
                        // Access is read again after the request. Example: a status of
                        // STATUS_FAILED while accessOf now returns SAVED is still treated as
                        // success.
                        if (owner.statusOf(request) != "STATUS_SUCCEEDED" && owner.accessOf(id) != PlaylistAccess.SAVED) {
                            PendingFuture.fail()
                        }
                    }
                    2 -> {}
                    else -> PendingFuture.fail()
                }
            }

            else -> {
                // Removal is meant only for a playlist whose access is OWNED.
                if (owner.accessOf(id) != PlaylistAccess.OWNED) {
                    PendingFuture.fail()
                }
                val request = (owner.playlistApi.value as PlaylistApi)
                    .removePlaylist(PlaylistApiHelper.getRemovePlaylistQuery(id)).request()
                if (owner.statusOf(request) != "STATUS_SUCCEEDED") {
                    // The removal counts as done when the playlist is gone, or its page shows only an
                    // error alert and no contents.
                    var removed = false
                    // The page response is closed by use after inspection, whichever outcome is
                    // reached.
                    owner.fetchPlaylistPage(id, false).use { response ->
                        val httpCode = response.code
                        // A 404 or 410 for the playlist page means it no longer exists, which
                        // counts as removed.
                        if (httpCode == 404 || httpCode == 410) {
                            removed = true
                        } else if (response.isSuccessful) {
                            val body = response.body
                            if (body != null) {
                                JsonReader(body.charStream()).use { reader ->
                                    var errorAlert = false
                                    var hasContents = false
                                    // Reads the top-level object as a stream and inspects only
                                    // contents and alerts. Every other member is skipped. A body
                                    // that is not a JSON object makes the reader throw, and the
                                    // exception leaves this method.
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        val name = reader.nextName()
                                        if (name == "contents") {
                                            // Only an object counts as contents; a null or array
                                            // value leaves hasContents false.
                                            hasContents = reader.peek() == JsonToken.BEGIN_OBJECT
                                            reader.skipValue()
                                            continue
                                        }
                                        if (name == "alerts") {
                                            // alerts is read as an array of objects. Only the
                                            // alertRenderer member of each object is opened, and
                                            // other members are skipped.
                                            reader.beginArray()
                                            while (reader.hasNext()) {
                                                reader.beginObject()
                                                while (reader.hasNext()) {
                                                    if (reader.nextName() == "alertRenderer") {
                                                        reader.beginObject()
                                                        while (reader.hasNext()) {
                                                            // A type that is not a string is skipped. After
                                                            // nextString the value is already consumed, so the
                                                            // loop continues without skipValue.
                                                            if (reader.nextName() == "type" && reader.peek() == JsonToken.STRING) {
                                                                if (reader.nextString() == "ERROR") {
                                                                    errorAlert = true
                                                                }
                                                                continue
                                                            }
                                                            reader.skipValue()
                                                        }
                                                        reader.endObject()
                                                        continue
                                                    }
                                                    reader.skipValue()
                                                }
                                                reader.endObject()
                                            }
                                            reader.endArray()
                                            continue
                                        }
                                        reader.skipValue()
                                    }
                                    reader.endObject()
                                    // Example: {"alerts":[{"alertRenderer":{"type":"ERROR"}}]}
                                    // counts as removed. Adding "contents":{} to it does not.
                                    if (errorAlert && !hasContents) {
                                        removed = true
                                    }
                                }
                            }
                        }
                    }
                    if (!removed) {
                        PendingFuture.fail()
                    }
                }
            }
        }
    }
}
