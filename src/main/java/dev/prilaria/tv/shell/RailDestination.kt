package dev.prilaria.tv.shell

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import dev.prilaria.tv.R

/** Where a rail item sits: in the group at the top of the rail, or in the one pushed to its end. */
enum class RailPlacement { TOP, BOTTOM }

/**
 * The rail's sections. [hidden] sections need the video services and are listed only when they
 * exist (see app.dispatch.DummyMediaDrm.listVisibleShells).
 */
enum class RailDestination(
    @StringRes val title: Int, val placement: RailPlacement, val hidden: Boolean, @DrawableRes val icon: Int,
) {
    HOME(R.string.nav_home, RailPlacement.TOP, true, R.drawable.rail_home),
    SUBSCRIPTIONS(R.string.nav_subscriptions, RailPlacement.TOP, true, R.drawable.rail_subscriptions),
    LIBRARY(R.string.nav_library, RailPlacement.TOP, true, R.drawable.rail_library),
    SEARCH(R.string.nav_search, RailPlacement.TOP, true, R.drawable.rail_search),
    SETTINGS(R.string.nav_settings, RailPlacement.BOTTOM, false, R.drawable.rail_settings),
}
