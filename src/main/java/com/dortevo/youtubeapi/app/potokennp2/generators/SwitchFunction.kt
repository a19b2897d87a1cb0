/*
 * Routes one callback value to an action chosen by kind. Kind 0 forwards a token string to
 * PoTokenV8, kinds 1 to 3 store a string in the shared holder, and any other kind copies
 * PlaybackDefaults with the holder's set as segmentCategories.
 */
package com.dortevo.youtubeapi.app.potokennp2.generators

import dev.prilaria.tv.settings.PlaybackDefaults
import kotlin.jvm.internal.Ref

// Shared callback; [kind] selects which action runs.
class SwitchFunction(
    val holder: Ref.ObjectRef<Any?>,
    val kind: Int,
) : (Any?) -> Any {
    override operator fun invoke(value: Any?): Any {
        return when (kind) {
            0 -> PoTokenV8.onTokenResult(holder, value as String)
            // A null value keeps the current one.
            1 -> { holder.element = value as String? ?: holder.element as String?; Unit }
            // Kinds 2 and 3 overwrite the holder unconditionally; unlike kind 1, a null value
            // fails the non-null cast and throws.
            2 -> { holder.element = value as String; Unit }
            3 -> { holder.element = value as String; Unit }
            else -> (value as PlaybackDefaults).copy(segmentCategories = holder.element as Set<dev.prilaria.tv.content.SegmentCategory>)
        }
    }
}
