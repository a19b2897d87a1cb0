package dev.prilaria.tv.player

/** BranchLambda's name for the menu's track selector. */
val PlayerSettingsMenu.selector: TrackSelector get() = trackManager
