package dev.prilaria.tv.shell

import androidx.annotation.StringRes
import dev.prilaria.tv.R

/** Where a rail item sits: in the group at the top of the rail, or in the one pushed to its end. */
enum class RailPlacement { TOP, BOTTOM }

/**
 * The rail's sections. [hidden] sections need the video services and are listed only when they
 * exist (see app.dispatch.DummyMediaDrm.listVisibleShells).
 */
enum class RailDestination(@StringRes val title: Int, val placement: RailPlacement, val hidden: Boolean) {
    HOME(R.string.nav_home, RailPlacement.TOP, true),
    SUBSCRIPTIONS(R.string.nav_subscriptions, RailPlacement.TOP, true),
    LIBRARY(R.string.nav_library, RailPlacement.TOP, true),
    SEARCH(R.string.nav_search, RailPlacement.TOP, true),
    SETTINGS(R.string.nav_settings, RailPlacement.BOTTOM, false),
}
