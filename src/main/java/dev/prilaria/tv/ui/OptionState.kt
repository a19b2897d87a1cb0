package dev.prilaria.tv.ui

/** What a sheet row shows at its end: nothing, a check mark, or a chevron to a sub-list. */
enum class OptionState { NONE, CHECK, CHEVRON }

typealias RowEnd = OptionState
