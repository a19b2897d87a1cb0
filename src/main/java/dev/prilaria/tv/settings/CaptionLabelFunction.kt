/*
 * Wraps SettingRows.localeCaption as a one-argument function with pinned, fr, locale and rows
 * bound, so the picker can label each code. The FunctionReferenceImpl arguments give the reference
 * arity 1 along with its name and signature for reflection and equality.
 */
package dev.prilaria.tv.settings

import core.SettingRows
import java.util.Locale
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/** Function reference to the locale rows' caption helper. */
class CaptionLabelFunction(
    private val pinned: List<*>,
    private val fr: Boolean,
    private val locale: Locale,
    private val rows: SettingRows,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "caption",
    "locale\$caption(Ljava/util/List;ZLjava/util/Locale;Ldev/prilaria/tv/settings/SettingRows;Ljava/lang/String;)Ljava/lang/String;",
    0,
), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val code = p1 as String
        // The argument must be a String code, and any other type throws a ClassCastException.
        return SettingRows.localeCaption(pinned, fr, locale, rows, code)
    }
}
