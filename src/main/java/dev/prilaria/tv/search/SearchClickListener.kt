/*
 * Handles the two clickable controls of a SearchPage: the query box leaves the page, and the
 * filter button opens a FilterMenu in a popup anchored on it.
 */
package dev.prilaria.tv.search

import android.view.View
import dev.prilaria.tv.player.PlayerCallbackAdapter
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.showPopup

/** Clicks on a [SearchPage]: kind 0 closes the page, any other opens the filter menu. */
class SearchClickListener(
    val page: SearchPage2,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {

        when (kind) {

            0 ->
                page.navigator.popPage()

            else -> {
                // The menu receives the page's current filter and PlayerCallbackAdapter kind 11, which
                // stores a chosen filter, restyles the button and reloads the video results.
                val menu = FilterMenu(
                    page.navigator.extra as OverlayHost,
                    page.filter,
                    { PlayerCallbackAdapter(11, page).invoke(it) }
                )
                val anchor = page.filterButton
                // The menu renders before its view goes to showPopup.
                menu.render(null)
                showPopup(menu.view, anchor, menu::back, FilterMenuAction(menu, 0))
            }
        }
    }
}
