/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.playlist.models

import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.google.gson.JsonObject

/** The account's playlists and whether each holds the asked video. */
class PlaylistsResult(val json: JsonObject) {
    fun getPlaylists(): List<PlaylistInfo>? =
        J.findAll(json, "playlistAddToOptionRenderer").map(::PlaylistInfo).takeIf { it.isNotEmpty() || J.findFirst(json, "addToPlaylistRenderer") != null }

    class PlaylistInfo(val json: JsonObject) {
        fun getPlaylistId(): String? = J.str(json, "playlistId")

        fun getTitle(): String? = J.text(json, "title")

        fun isSelected(): Boolean = J.str(json, "containsSelectedVideos") == "ALL"
    }
}
