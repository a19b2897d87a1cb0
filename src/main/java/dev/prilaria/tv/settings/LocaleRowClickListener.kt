/*
 * Handles a click by building the list of codes for a content-language or region picker and
 * showing it at the anchor. Pinned codes come first, then a stored code that is not otherwise
 * listed, then the full list. Picking a code writes it to the shared current holder and updates
 * the summary text through the same caption helper the picker uses. The code is then passed to
 * onChange.
 */
package dev.prilaria.tv.settings

import android.view.View
import android.widget.TextView
import core.SettingRows
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Opens the language or region picker ([fr] selects the region list) for a content-locale row. */
class LocaleRowClickListener(
    private val fr: Boolean,
    private val locale: Locale,
    private val pinned: List<Pair<String, *>>,
    private val current: Ref.ObjectRef<String?>,
    private val rows: SettingRows,
    private val anchor: View,
    private val heading: String,
    private val summary: TextView,
    private val onChange: (String) -> Unit,
) : View.OnClickListener {

    /** For a settings list that a ComponentHolder builds: its target is the list, its extra the overlay host. */
    @Suppress("UNCHECKED_CAST")
    constructor(
        fr: Boolean,
        locale: Locale,
        pinned: List<Pair<String?, Number>>,
        current: Ref.ObjectRef<String?>,
        holder: app.dispatch.ComponentHolder,
        anchor: View,
        heading: String,
        summary: TextView,
        onChange: (String?) -> Unit,
    ) : this(fr, locale, pinned as List<Pair<String, *>>, current,
        SettingRows(holder.target as android.view.ViewGroup, holder.extra as dev.prilaria.tv.shell.OverlayHost),
        anchor, heading, summary, onChange)

    override fun onClick(view: View?) {
        // The region list is built once per locale and cached.
        val options: List<String> = if (fr) {
            // Locking on LocaleNames makes the check-then-store of the per-locale cache atomic, so
            // concurrent clicks build the list once.
            synchronized(LocaleNames) {
                val cache = LocaleNames.cacheFor(locale)
                var cached = cache.supportedCountries as ArrayList<String>?
                if (cached == null) {
                    cached = ArrayList(LocaleNames.buildOptions(
                        LocaleNames.SUPPORTED_COUNTRIES,
                        LocaleNames.ISO_COUNTRY_CODES,
                    ) { code: String -> Locale("", code).getDisplayCountry(locale) })
                    cache.supportedCountries = cached
                }
                cached
            }
        } else {
            LocaleNames.languageOptions(locale)
        }
        val pinnedCodes = pinned.map { it.first }
        // A stored code missing from the list is still offered.
        val extra = current.element?.takeIf { it.isNotEmpty() && it !in options }
        // For a stored code X that is absent from options, the list reads pinned codes, then X,
        // then options.
        val choices = pinnedCodes + listOfNotNull(extra) + options
        val overlays = rows.overlays
        val selected = current.element
        val caption = CaptionLabelFunction(pinned, fr, locale, rows)
        ChoicePicker.show(
            overlays,
            anchor,
            heading,
            choices,
            selected,
            null,
            caption,
            { null },
            { false },
        ) { code: String ->
            current.element = code
            // Uses the same arguments as the picker's caption function, so the row and the list
            // label a code alike.
            summary.text = SettingRows.localeCaption(pinned, fr, locale, rows, code)
            onChange(code)
        }
    }
}
