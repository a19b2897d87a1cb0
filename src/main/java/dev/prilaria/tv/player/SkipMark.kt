package dev.prilaria.tv.player

import dev.prilaria.tv.content.SegmentCategory

/** Отрезок для пропуска: диапазон и категория. */
data class SkipMark(
    val range: ClosedFloatingPointRange<Float>,
    val category: SegmentCategory,
)
