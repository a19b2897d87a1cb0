/*
 * Edits a SearchFilter held in current by driving one RowSheet through two levels. showMenu lists
 * a row per SearchQuery group, adding a clear row once current differs from SearchFilter.DEFAULT.
 * Activating a group calls showFilter, which lists that group's options. A single-choice option
 * replaces current through copy and returns to the top level, while feature rows toggle and redraw
 * in place. Nothing is reported as options change; FilterCallback later compares current with
 * initial and calls provider.
 */
package dev.prilaria.tv.search

import dev.prilaria.tv.R
import dev.prilaria.tv.content.DateFilter
import dev.prilaria.tv.content.DurationFilter
import dev.prilaria.tv.content.SearchFilter
import dev.prilaria.tv.content.SortOrder
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet

/** The search filter menu: a top level of filter groups and one level of options per group. */
class FilterMenu(
    overlays: OverlayHost,
    initial: SearchFilter,
    val provider: (SearchFilter) -> Unit,
) {
    private val context = overlays.context

    private val dialog = RowSheet(overlays, animate = true)

    var current = initial
    /**
     * Snapshot of the filter the menu opened with, kept apart from current so FilterCallback can
     * tell whether anything changed.
     */
    val initial = initial

    // Which filter group the menu currently shows, null at the top level.
    var currentFilter: SearchQuery? = null

    fun showMenu(focusId: Any?) {
        // Cleared before rows are built, so the menu counts as top level whichever group was shown
        // before.
        currentFilter = null
        // Each filter group row carries the group's active value as its detail.
        val topItems = SearchQuery.entries.map { filter ->
            val detail = when (filter) {
                SearchQuery.UPLOADED -> uploadedLabel(current.uploaded)
                SearchQuery.DURATION -> durationLabel(current.duration)
                SearchQuery.FEATURES -> if (current.features.isEmpty()) context.getString(R.string.filter_any)
                    else SearchFilter.Feature.entries.filter { it in current.features }
                        .joinToString(" · ", transform = ::featureLabel)
                SearchQuery.SORT_BY -> sortLabel(current.sort)
            }
            RowItem(filter, context.getString(filter.labelRes), detail, trailing = OptionState.CHEVRON) { showFilter(filter, true) }
        }
        // Keyed by CLEAR_MARKER, a private object that no enum row id can equal; FilterCallback
        // kind 1 resets to DEFAULT and reopens with SearchQuery.UPLOADED as focus id.
        val clearItem = RowItem(
            CLEAR_MARKER, context.getString(R.string.filter_clear),
            icon = R.drawable.ic_remove, onActivate = FilterCallback(this, 1),
        )
        val items = topItems + (if (current != SearchFilter.DEFAULT) listOf(clearItem) else emptyList())
        dialog.setContent(
            context.getString(R.string.filter_title), items, focusId,
            headerSubtitle = context.getString(R.string.filter_videos_only),
            footer = context.getString(R.string.filter_note),
        )
    }

    fun showFilter(filter: SearchQuery, animate: Boolean) {
        currentFilter = filter
        // Single-choice groups pass their active option as focus id; FEATURES has no single active
        // value and passes the first feature.
        val focusId = when (filter) {
            SearchQuery.UPLOADED -> current.uploaded
            SearchQuery.DURATION -> current.duration
            SearchQuery.FEATURES -> SearchFilter.Feature.entries.first()
            SearchQuery.SORT_BY -> current.sort
        }
        val items = when (filter) {
            SearchQuery.UPLOADED -> DateFilter.entries.map { option ->
                newItem(option, uploadedLabel(option), current.uploaded == option) { current = current.copy(uploaded = option) }
            }
            SearchQuery.DURATION -> DurationFilter.entries.map { option ->
                newItem(option, durationLabel(option), current.duration == option) { current = current.copy(duration = option) }
            }
            SearchQuery.SORT_BY -> SortOrder.entries.map { option ->
                newItem(option, sortLabel(option), current.sort == option) { current = current.copy(sort = option) }
            }
            // Features toggle independently, so the list stays open.
            SearchQuery.FEATURES -> SearchFilter.Feature.entries.map { option ->
                RowItem(option, featureLabel(option), trailing = if (option in current.features) OptionState.CHECK else OptionState.NONE) {
                    // Adds or removes just this feature, then redraws the same group with animate
                    // false, which passes null instead of a focus id.
                    val features = if (option in current.features) current.features - option else current.features + option
                    current = current.copy(features = features)
                    showFilter(filter, false)
                }
            }
        }
        dialog.setContent(
            context.getString(filter.labelRes), items, if (animate) focusId else null,
            headerSubtitle = context.getString(R.string.filter_title_videos),
            footer = context.getString(
                if (filter == SearchQuery.FEATURES) R.string.filter_features_note else R.string.filter_choice_note,
            ),
        )
    }

    /**
     * After setting current, reopens the top level with currentFilter as focus id, read at
     * activation time, so it names the group just edited.
     */
    private fun newItem(option: Enum<*>, label: String, selected: Boolean, action: () -> Unit): RowItem =
        RowItem(option, label, trailing = if (selected) OptionState.CHECK else OptionState.NONE, onActivate = {
            action()
            showMenu(currentFilter)
        })

    /**
     * Each label function maps every entry through an exhaustive when, so a new enum entry fails
     * to compile until it gets a string.
     */
    fun uploadedLabel(option: DateFilter): String = context.getString(
        when (option) {
            DateFilter.ANY -> R.string.filter_any
            DateFilter.HOUR -> R.string.filter_uploaded_hour
            DateFilter.TODAY -> R.string.filter_uploaded_today
            DateFilter.WEEK -> R.string.filter_uploaded_week
            DateFilter.MONTH -> R.string.filter_uploaded_month
            DateFilter.YEAR -> R.string.filter_uploaded_year
        },
    )

    fun durationLabel(option: DurationFilter): String = context.getString(
        when (option) {
            DurationFilter.ANY -> R.string.filter_any
            DurationFilter.SHORT -> R.string.filter_duration_short
            DurationFilter.MEDIUM -> R.string.filter_duration_medium
            DurationFilter.LONG -> R.string.filter_duration_long
        },
    )

    fun sortLabel(option: SortOrder): String = context.getString(
        when (option) {
            SortOrder.RELEVANCE -> R.string.filter_sort_relevance
            SortOrder.RATING -> R.string.filter_sort_date
            SortOrder.VIEW_COUNT -> R.string.filter_sort_views
        },
    )

    fun featureLabel2(option: SearchFilter.Feature) = featureLabel(option)

    fun featureLabel(option: SearchFilter.Feature): String = context.getString(
        when (option) {
            SearchFilter.Feature.LIVE -> R.string.filter_feature_live
            SearchFilter.Feature.UHD_4K -> R.string.filter_feature_4k
            SearchFilter.Feature.HDR -> R.string.filter_feature_hdr
            SearchFilter.Feature.SUBTITLES -> R.string.filter_feature_subtitles
            SearchFilter.Feature.CREATIVE_COMMONS -> R.string.filter_feature_creative_commons
        },
    )

    /** The sheet the menu shows in. */
    val view: RowSheet get() = dialog

    fun render(focusId: Any?) = showMenu(focusId)

    /** Back from a filter's options returns to the top list; false at the top. */
    fun back(): Boolean {
        val filter = currentFilter ?: return false
        showMenu(filter)
        return true
    }

    companion object {
        private val CLEAR_MARKER = Any()
    }
}
