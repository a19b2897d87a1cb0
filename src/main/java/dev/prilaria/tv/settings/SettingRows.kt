/*
 * Builds the rows of a settings panel into target, one call per row, in call order: section
 * headers and hints, option rows that open an option sheet, switches, locale choice rows, plain
 * clickable rows and spacers. Each row writes its change through the callback it is given; the
 * row's value text follows the choice.
 */
package dev.prilaria.tv.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import dev.prilaria.tv.R
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FocusRing
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TvSwitch
import java.util.Locale
import kotlin.jvm.internal.Ref

class SettingRows(val target: ViewGroup, val overlays: OverlayHost) {
    /** The inflater of the rows. */
    val state: LayoutInflater = LayoutInflater.from(target.context)
    val scope: View get() = target
    val focusScope: Any get() = target
    val extra: OverlayHost get() = overlays
    private val context get() = target.context
    private val density get() = context.resources.displayMetrics.density

    fun addSectionHeader(@StringRes title: Int, hint: String?) {
        target.addView(TextView(context).apply {
            setText(title)
            textSize = 24f
            setTextColor(context.getColor(R.color.text))
        })
        if (!hint.isNullOrEmpty()) {
            target.addView(TextView(context, null, 0, R.style.Text_Hint).apply {
                text = hint
                setPadding(0, (4 * density).toInt(), 0, (8 * density).toInt())
            })
        }
    }

    /** A small group heading; the first one of a panel gets no gap above. */
    fun addHintText(@StringRes text: Int, first: Boolean) {
        target.addView(TextView(context, null, 0, R.style.Text_Hint).apply {
            setText(text)
            setPadding((4 * density).toInt(), ((if (first) 8 else 24) * density).toInt(), 0, (6 * density).toInt())
        })
    }

    fun addSpacer() {
        target.addView(View(context), LinearLayout.LayoutParams(1, (12 * density).toInt()))
    }

    /** A row showing [title] and a value, running [onClick] with the row when picked. */
    fun addClickableItem(@StringRes title: Int, onClick: (View) -> Any?): View {
        val row = state.inflate(R.layout.item_setting, target, false)
        row.findViewById<TextView>(R.id.label).setText(title)
        FocusRing.attach(row)
        row.onFocusChangeListener = ScaleFocusListener(row.onFocusChangeListener, 1.02f)
        row.setOnClickListener { onClick(it) }
        target.addView(row)
        return row
    }

    /** A row whose value is one of [options]; picking one in the sheet calls [onPick]. */
    fun <T : IndexProvider> addOptionItem(
        @StringRes title: Int,
        options: List<T>,
        current: T,
        detailOf: (T) -> String?,
        onPick: (T) -> Unit,
    ): View {
        var selected = current
        lateinit var row: View
        row = addClickableItem(title) {
            OptionSheet.showOptionSheet(
                host = overlays,
                anchor = row,
                title = context.getString(title),
                options = options,
                selected = selected,
                labelOf = { context.getString((it as IndexProvider).getIndex()) },
                detailOf = { @Suppress("UNCHECKED_CAST") detailOf(it as T) },
            ) {
                @Suppress("UNCHECKED_CAST")
                val picked = it as T
                selected = picked
                showValue(row, context.getString(picked.getIndex()), detailOf(picked))
                onPick(picked)
            }
        }
        showValue(row, context.getString(current.getIndex()), detailOf(current))
        return row
    }

    fun addSwitchItem(onChange: (Boolean) -> Unit, @StringRes title: Int, checked: Boolean): View {
        val row = state.inflate(R.layout.item_setting_switch, target, false)
        row.findViewById<TextView>(R.id.label).setText(title)
        val toggle = row.findViewById<TvSwitch>(R.id.toggle)
        toggle.setChecked(checked, false)
        var on = checked
        FocusRing.attach(row)
        row.onFocusChangeListener = ScaleFocusListener(row.onFocusChangeListener, 1.02f)
        row.setOnClickListener {
            on = !on
            toggle.setChecked(on, true)
            onChange(on)
        }
        target.addView(row)
        return row
    }

    /**
     * A language ([region] false) or region row: [pinned] choices (null or "" codes with their
     * label) come first, then every code by its name. [onPick] gets the picked code.
     */
    fun addChoiceItem(
        @StringRes title: Int,
        current: String?,
        pinned: List<Pair<String?, Int>>,
        region: Boolean,
        onPick: (String?) -> Unit,
    ): View {
        val locale = Locale.getDefault()
        var selected = current
        lateinit var row: View
        row = addClickableItem(title) {
            val codes = if (region) {
                LocaleNames.buildOptions(LocaleNames.SUPPORTED_COUNTRIES, LocaleNames.ISO_COUNTRY_CODES) {
                    LocaleNames.countryName(it, locale)
                }
            } else {
                LocaleNames.languageOptions(locale)
            }
            val extra = selected?.takeIf { it.isNotEmpty() && it !in codes }
            val options = pinned.map { it.first } + listOfNotNull(extra) + codes
            OptionSheet.showOptionSheet(
                host = overlays,
                anchor = row,
                title = context.getString(title),
                options = options,
                selected = selected,
                labelOf = { localeCaption(pinned, region, locale, this, it as String?) },
            ) {
                val code = it as String?
                selected = code
                showValue(row, localeCaption(pinned, region, locale, this, code), null)
                onPick(code)
            }
        }
        showValue(row, localeCaption(pinned, region, locale, this, current), null)
        return row
    }

    /** The segment-category checklist; [onPicked] gets the new set after each toggle. */
    fun pickSegmentCategories(current: Set<SegmentCategory>, onPicked: (Set<SegmentCategory>) -> Unit) {
        val anchor = target.findFocus() ?: target
        val selection = Ref.ObjectRef<Set<*>>().apply { element = current }
        val controller = SettingsController { picked -> onPicked(SegmentCategory.entries.filterTo(LinkedHashSet()) { it in picked }) }
        OverlayRowAction(this, selection, controller, Ref.ObjectRef<View>(), Ref.ObjectRef<View>())(anchor)
    }

    private fun showValue(row: View, value: CharSequence, detail: CharSequence?) {
        row.findViewById<TextView>(R.id.value).text = value
        row.findViewById<TextView>(R.id.detail).apply {
            text = detail
            visibility = if (detail.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /** The label of a locale code: a pinned choice's own label, else the country or language name. */
        @JvmStatic
        fun localeCaption(pinned: List<*>, region: Boolean, locale: Locale, rows: SettingRows, code: String?): String {
            val context = rows.target.context
            pinned.firstOrNull { (it as Pair<*, *>).first == code }?.let { return context.getString((it as Pair<*, *>).second as Int) }
            if (code.isNullOrEmpty()) return context.getString(R.string.locale_system)
            return if (region) LocaleNames.countryName(code, locale) else LocaleNames.languageName(code, locale)
        }

        @JvmStatic
        fun segmentLabel(category: SegmentCategory): Int = when (category) {
            SegmentCategory.SPONSOR -> R.string.segment_sponsor
            SegmentCategory.SELF_PROMO -> R.string.segment_self_promo
            SegmentCategory.INTERACTION -> R.string.segment_interaction
            SegmentCategory.INTRO -> R.string.segment_intro
            SegmentCategory.OUTRO -> R.string.segment_outro
            SegmentCategory.PREVIEW -> R.string.segment_preview
            SegmentCategory.FILLER -> R.string.segment_filler
            SegmentCategory.MUSIC_OFF_TOPIC -> R.string.segment_music_off_topic
            else -> R.string.segment_highlight
        }
    }
}
