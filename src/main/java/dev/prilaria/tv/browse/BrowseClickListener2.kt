/*
 * Click handler whose `kind` selects how `receiver` and `argument` are cast and used. The cases
 * cover: opening a feed video, playing a section from its first item, going back from added
 * creators, toggling the unwatched-only filter, rerunning a search, keyboard icon and text
 * presses, flipping a switch, picking a settings category or rail destination, and running a row
 * sheet action. The casts throw if a listener is built with a `kind` that does not match its
 * receiver and argument types.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.content.PagingController as SectionStripView
import dev.prilaria.tv.content.section
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.ItemRequest as PlaybackRequest
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.search.SearchTerm
import dev.prilaria.tv.search.TvKeyboard
import dev.prilaria.tv.settings.SettingsCategory
import dev.prilaria.tv.settings.SettingsPanel
import dev.prilaria.tv.shell.NavRail
import dev.prilaria.tv.shell.RailDestination
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.RowViewHolder
import dev.prilaria.tv.ui.TvSwitch
import app.dispatch.TaggedHolder as SavedState

class BrowseClickListener2(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val adapter = receiver as FeedRecyclerAdapter
                val holder = argument as BaseCardHolder
                val position = holder.bindingAdapterPosition
                // `getOrNull` skips clicks whose position from `holder.b()` is out of range; `v!!`
                // requires a non-null view.
                val video = adapter.items.getOrNull(position)
                if (video != null) {
                    adapter.beforeItemClick()
                    adapter.onItemClick?.invoke(video, v!!)
                }
            }
            1 -> {
                val owner = receiver as SectionStripView?
                val holder = argument as RowBackground
                if (owner != null) {
                    val actions = holder.actions
                    // Playback starts at index 0 and only when the section has items.
                    if (owner.section.items.isNotEmpty()) {
                        actions.openPlayer(PlaybackRequest(PlaybackQueue(owner, 0)))
                    }
                }
            }
            2 -> {
                val owner = receiver as AddedCreatorsButton
                val holder = argument as AddedCreatorChip
                owner.onBackRequested()
                holder.host.refresh()
            }
            3 -> {
                val owner = receiver as SubscriptionsPage
                val state = argument as SavedState
                // The new value is saved under "only_unwatched" before the reload, so the saved
                // state matches what is loaded.
                owner.unwatchedOnly = !owner.unwatchedOnly
                state.writePreferences(mapOf("only_unwatched" to owner.unwatchedOnly))
                owner.setUnwatchedOnly(true)
            }
            4 -> {
                val owner = receiver as SearchPage
                val text = (argument as SearchTerm).text
                owner.lastQuery = text
                owner.runSearch(text)
            }
            5 -> {
                val target = receiver as ImageView
                val picker = argument as TvKeyboard
                // Any running animation is cancelled first, so repeated presses restart the bounce
                // from 0.92 and grow back to full size over 130 ms.
                target.animate().cancel()
                target.scaleX = 0.92f
                target.scaleY = 0.92f
                target.animate().scaleX(1f).scaleY(1f).setDuration(130)
                    .setInterpolator(FadeInterpolator.bounce)
                    .start()
                picker.keyListener?.onIconKey()
            }
            6 -> {
                val target = receiver as TextView
                val listener = argument as (View) -> Unit
                target.animate().cancel()
                target.scaleX = 0.92f
                target.scaleY = 0.92f
                target.animate().scaleX(1f).scaleY(1f).setDuration(130)
                    .setInterpolator(FadeInterpolator.bounce)
                    .start()
                listener(target)
            }
            7 -> {
                val target = receiver as TvSwitch
                val callback = argument as (Boolean) -> Unit
                // The switch is set to the inverted value, and the callback receives that new
                // value.
                val next = !target.checked
                target.setChecked(next, true)
                callback(next)
            }
            8 -> {
                val panel = receiver as SettingsPanel
                val chip = argument as SettingsCategory
                panel.selectCategory(chip, false)
            }
            9 -> {
                val rail = receiver as NavRail
                val destination = argument as RailDestination
                rail.onPick?.invoke(destination)
            }
            else -> {
                val holder = receiver as RowViewHolder
                val cell = argument as RowSheet
                val adapterPosition = holder.bindingAdapterPosition
                // -1 is RecyclerView's no-position value; actions run only for a valid position on
                // an active sheet, and an already selected action is not run again.
                if (cell.isShowing && adapterPosition != -1) {
                    val action = cell.items[adapterPosition]
                    if (!action.selected) action.action?.invoke()
                }
            }
        }
    }
}
