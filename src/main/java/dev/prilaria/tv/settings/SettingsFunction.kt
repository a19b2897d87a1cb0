/*
 * Packs several unrelated one-argument callbacks into one class, with kind choosing the behaviour
 * and target the bound object. Kinds 0 to 2 are state reducers that return a copy of SettingsState
 * with one field replaced. Kind 3 persists the chosen start page, and kinds 4 to 6 feed animated
 * values into views and redraw them. Kind 7 defers to a zero-argument function, kind 8 indexes a
 * match-group collection, and any other kind renders a collection element as text. Every branch
 * casts target and value to the type it expects, so a mismatched pairing fails with a
 * ClassCastException.
 */
package dev.prilaria.tv.settings

import dev.prilaria.tv.ui.FocusRing
import dev.prilaria.tv.ui.Glow
import dev.prilaria.tv.ui.Skeleton
import dev.prilaria.tv.ui.UiKit

/** Single-argument callbacks selected by [kind], each bound to [target]. */
class SettingsFunction(private val kind: Int, private val target: Any?) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val section = target as SectionState
                val state = value as SettingsState
                // Returns a new state, and the state passed in is left unchanged.
                return state.copy(section = section)
            }
            1 -> {
                val dialog = target as DialogState
                val state = value as SettingsState
                return state.copy(dialog = dialog)
            }
            2 -> {
                val sheet = target as SheetState
                val state = value as SettingsState
                return state.copy(sheet = sheet)
            }
            3 -> {
                val page = target as SettingsPage
                val startPage = value as StartPage
                val settings = page.settings
                // Stores the enum constant's name under the "start_page" key.
                settings.store.write(mapOf("start_page" to startPage.name))
                return Unit
            }
            4 -> {
                val ring = target as FocusRing
                ring.progress = value as Float
                // Invalidates after each progress write so the ring redraws at the new value.
                ring.invalidate()
                return Unit
            }
            5 -> {
                val glow = target as Glow
                // True cancels any running animation and leaves the tint as it is, while false
                // starts a new tint.
                if (value as Boolean) {
                    glow.animator?.cancel()
                } else {
                    val drawable = glow.image?.drawable
                    // Records the drawable this tint was taken from, null included.
                    glow.sourceDrawable = drawable
                    // Tint from the image's dominant colour when there is one.
                    val color = if (drawable != null) {
                        UiKit.dominantColor(drawable) ?: glow.fallbackColor
                    } else {
                        glow.fallbackColor
                    }
                    glow.animateTo(color)
                }
                return Unit
            }
            6 -> {
                val skeleton = target as Skeleton
                val shimmer = value as Float
                // Redraws only on a change, so a repeated value such as 0.5f followed by 0.5f
                // skips the second invalidate.
                if (shimmer != skeleton.shimmer) {
                    skeleton.shimmer = shimmer
                    skeleton.invalidate()
                }
                return Unit
            }
            7 -> {
                val next = target as () -> Any?
                return next()
            }
            // Looks up a match group by index, which gives null for a group that did not take part
            // in the match.
            8 -> return (target as MatchGroupCollection)[value as Int]
            else -> return if (value === target as AbstractCollection<*>) "(this Collection)" else value.toString()
        }
    }
}
