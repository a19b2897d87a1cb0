package dev.prilaria.tv.player

import dev.prilaria.tv.content.SegmentCategory
import j7.a_2

/** Отрезок для пропуска: диапазон и категория. */
data class SkipMark(
    val range: a_2,
    val category: SegmentCategory,
)
