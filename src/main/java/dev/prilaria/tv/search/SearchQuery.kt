package dev.prilaria.tv.search

import androidx.annotation.StringRes
import dev.prilaria.tv.R

/** The groups of the search filter menu. */
enum class SearchQuery(@StringRes val labelRes: Int) {
    UPLOADED(R.string.filter_uploaded),
    DURATION(R.string.filter_duration),
    FEATURES(R.string.filter_features),
    SORT_BY(R.string.filter_sort_by),
}
