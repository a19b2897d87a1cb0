/*
 * The player's names on browse classes: the more menu's rating row and the removal of a watched
 * video from Watch later.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.player.MenuBuilder
import dev.prilaria.tv.player.PlayerActionHandler

/**
 * The more menu's rating row: BrowseTask's rating branch (condition, rater, sign-in handler,
 * anchor); the sign-in step is the menus' PlayerActionHandler kind 1.
 */
fun RatingMenuAction(canRate: () -> Any?, rater: PlayerSeekController, menus: MenuBuilder, anchor: View, kind: Int) =
    BrowseTask(canRate, rater, PlayerActionHandler(menus, 1), anchor, kind)

/**
 * Removes [videoId] from [owner]'s Watch later (addToWatchLater edits that playlist and reports
 * a failed removal); [onFailure] or [onSuccess] follows the result.
 */
fun BrowsePresenter.removeFromPlaylist(owner: String, videoId: String, anchor: View, onFailure: (Any?) -> Any?, onSuccess: (Any?) -> Any?) =
    addToWatchLater(owner, videoId, anchor, { onFailure(videoId) }, { onSuccess(videoId) })
