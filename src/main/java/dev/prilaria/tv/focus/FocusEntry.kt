package dev.prilaria.tv.focus

/** Where focus lands when it enters a [FocusScope]; see [FocusScope.pickFocusTarget]. */
enum class FocusEntry { LAST, SELECTED, CUSTOM }
