/*
 * Builds a two-pane TV settings screen, with a focusable category list on the left and a panel on
 * the right that is cleared and rebuilt for whichever category is selected. inflateView makes one
 * category view per SettingEntry, leaving out casting and content locale when their dependencies
 * are null, and then selectCategory renders the panel through SettingRows. Each row writes its
 * change straight back to a store, to shared preferences or to a controller. selectedCategory,
 * categoryViews and pendingJob are shared between these steps. pendingJob holds the cast-status
 * subscription and is cancelled whenever the panel is rebuilt or the page resets.
 */
package dev.prilaria.tv.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import app.EventLog
import app.dispatch.TaggedHolder
import common.SettingRows
import dev.prilaria.tv.CrashReporter
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.Canceller
import dev.prilaria.tv.browse.ScopedCallback
import dev.prilaria.tv.content.ConnectionState
import dev.prilaria.tv.content.HomeTabsEditor
import dev.prilaria.tv.content.HomeTabsRepository
import dev.prilaria.tv.content.PlaybackController
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusRing
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TvSwitch
import dev.prilaria.tv.update.UpdateManager2
import kotlin.jvm.internal.Ref
import refresh.ContentRefresher
import java.util.HashMap
import java.util.Locale

internal class SettingsPage(
    private val store: SettingsStore,
    private val startup: StartPageReader,
    private val cast: PlaybackController?,
    private val searchHistory: () -> Unit,
    private val viewingHistory: (() -> Unit)?,
    private val diagnostics: EventLog,
    private val crashes: CrashReporter,
    private val contentLocales: PreferenceHolder,
    private val localeListener: ((EffectiveContentLocale) -> Unit)?,
    private val updateChecker: UpdateManager2?,
) : ShellPage() {

    /**
     * Holds only the categories that were inflated, so every getValue lookup by selectedCategory
     * depends on the selected entry never being a skipped one. The initial PLAYBACK is never
     * skipped.
     */
    private val categoryViews = HashMap<SettingEntry, View>()
    private lateinit var panel: FocusScope
    private lateinit var panelScroll: ScrollView
    private lateinit var rows: SettingRows
    private var selectedCategory: SettingEntry = SettingEntry.PLAYBACK
    /**
     * Set only by renderPhoneCast. It is cancelled before every panel rebuild so that the cast
     * listener stops writing into removed views.
     */
    private var pendingJob: Canceller? = null

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.page_settings, parent, false)
        val categoryList = root.findViewById<FocusScope>(R.id.categories)
        // The list is entered with the left key and restores focus to its selected child, which is
        // the current category. Turning off clipping lets focused rows draw past the list's
        // bounds.
        categoryList.entry = FocusEntry.SELECTED
        categoryList.enterWith = FocusScope.LEFT_KEY
		categoryList.column = true
        categoryList.clipToPadding = false
        categoryList.clipChildren = false

        panelScroll = root.findViewById(R.id.panel_scroll)
        // The scroll view is not focusable, so D-pad focus passes to the rows inside the panel
        // rather than stopping on the scroller.
        panelScroll.isFocusable = false
        panelScroll.clipToPadding = false
        panelScroll.clipChildren = false
        panel = root.findViewById(R.id.panel)
        panel.enterWith = FocusScope.RIGHT_KEY
        panel.column = true

        panel.clipToPadding = false
        panel.clipChildren = false

        // The page must be hosted by an OverlayHost because of this cast. SettingRows appends
        // every row to panel.
        rows = SettingRows(panel, navigator.extra as OverlayHost)

        for (entry in SettingEntry.entries) {
            // Leaves out categories whose backing object is null, so their render methods can
            // assume it is present.
            if (entry == SettingEntry.PHONE_CAST && cast == null) continue
            if (entry == SettingEntry.CONTENT_LOCALE && localeListener == null) continue
            val view = inflater.inflate(R.layout.item_nav_category, categoryList, false)
            view.id = View.generateViewId()
            FocusRing.attach(view)
            // Focus alone selects a category, so moving through the list rebuilds the panel as you
            // go.
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) selectCategory(entry) }
            // Wraps the listener set on the line above, keeping selection on focus and adding a
            // 1.025 scale. Reversing the two lines would drop the selection behaviour.
            view.onFocusChangeListener = ScaleFocusListener(view.onFocusChangeListener, 1.025f)
            view.findViewById<ImageView>(R.id.icon).setImageResource(entry.iconRes)
            view.findViewById<TextView>(R.id.label).setText(entry.labelRes)
            view.setOnClickListener { selectCategory(entry) }
            categoryViews[entry] = view
            categoryList.addView(view)
        }

        // force is needed because selectedCategory already equals PLAYBACK, and the early return
        // in selectCategory would otherwise skip the first render.
        selectCategory(selectedCategory, force = true)
        return root
    }

    /**
     * The panel picks which of its rows receives focus when the page takes focus.
     */
    override fun createFallbackView(): View? = panel.pickFocusTarget()

    override fun handlesBack(): Boolean {
        // Back from inside the panel returns focus to the current category and consumes the key
        // only if that request succeeds. Back from the category list returns false, so the shell
        // handles it.
        if (panel.hasFocus()) return categoryViews.getValue(selectedCategory).requestFocus()
        return false
    }

    override fun onReset() {
        pendingJob?.cancel()
    }

    fun selectCategory(category: SettingEntry, force: Boolean = false) {
        // Refocusing the category that is already shown does nothing, which keeps the panel's
        // state and scroll position.
        if (category == selectedCategory && !force) return
        pendingJob?.cancel()
        pendingJob = null
        selectedCategory = category
        categoryViews.forEach { (c, view) -> view.isSelected = c == category }
        panel.removeAllViews()
        // Clears the remembered focus target, because it points at a view that was just removed.
        panel.lastFocused = null
        when (category) {
            SettingEntry.PLAYBACK -> renderPlayback()
            SettingEntry.APPEARANCE -> renderAppearance()
            SettingEntry.PHONE_CAST -> renderPhoneCast()
            SettingEntry.PRIVACY -> renderPrivacy()
            SettingEntry.CONTENT_LOCALE -> renderContentLocale()
            SettingEntry.ABOUT -> renderAbout()
        }
        // Pressing left on any focusable direct child of the panel leads to the current category
        // view. Rows nested deeper keep their default left target.
        val focusId = categoryViews.getValue(category).id
        for (i in 0 until panel.childCount) {
            val child = panel.getChildAt(i)
            if (child.isFocusable) child.nextFocusLeftId = focusId
        }
        panelScroll.scrollTo(0, 0)
    }

    private fun renderPlayback() {
        val s = store
        rows.addSectionHeader(
            R.string.settings_playback,
            (rows.target as FocusScope).context.getString(R.string.settings_playback_hint),
        )
        val v = s.loadSettings()

        rows.addHintText(R.string.settings_group_picture, true)
        // Declared before the quality row so that row's callback can hide or show it. It is
        // assigned further down, and before that the callback does not run. Its initial visibility
        // is set in the also block.
        var autoUpgRow: View? = null
        rows.addOptionItem(R.string.pref_quality, ThemeOption.entries, v.quality, { null }) { q ->
            s.saveQuality(q)
            autoUpgRow?.visibility = if (q == ThemeOption.AUTO) View.GONE else View.VISIBLE
        }
        rows.addOptionItem(
            R.string.pref_hdr_preference,
            HdrPreference.entries,
            v.hdrPreference,
            { (rows.target as FocusScope).context.getString(it.hintRes) },
        ) {
            s.saveHdrPreference(it)
        }
        autoUpgRow = rows.addSwitchItem(
            { s.saveAutoQualityUpgrade(it) },
            R.string.pref_auto_quality_upgrade,
            v.autoQualityUpgrade,
        ).also { if (v.quality == ThemeOption.AUTO) it.visibility = View.GONE }
        rows.addOptionItem(R.string.pref_video_codec, SubtitleSetting.entries, v.videoCodec, { null }) {
            s.saveVideoCodec(it)
        }
        rows.addOptionItem(
            R.string.pref_frame_rate_match,
            SettingsLabel.entries,
            v.frameRateMatch,
            { (rows.target as FocusScope).context.getString(it.hintRes) },
        ) {
            s.saveFrameRateMatch(it)
        }

        rows.addHintText(R.string.settings_group_subtitles_audio, false)
        // Offers a null choice labelled as the original language ahead of the regular list, so
        // null is a valid stored value.
        rows.addChoiceItem(
            R.string.pref_audio_language,
            v.preferredAudioLanguage,
            listOf(null to R.string.audio_language_original),
            false,
        ) {
            s.savePreferredAudioLanguage(it)
        }
        rows.addSwitchItem({ s.saveVolumeLeveling(it) }, R.string.pref_volume_leveling, v.volumeLeveling)
        // null and the empty string are two separate extra choices here, so the stored value must
        // keep them apart.
        rows.addChoiceItem(
            R.string.pref_subtitles,
            v.subtitles,
            listOf(
                null to R.string.subtitles_off,
                "" to R.string.subtitles_system,
            ),
            false,
        ) {
            s.saveSubtitles(it)
        }
        rows.addOptionItem(R.string.pref_subtitle_size, PrefsChoice.entries, v.subtitleSize, { null }) {
            s.saveSubtitleSize(it)
        }
        rows.addOptionItem(
            R.string.pref_subtitle_background,
            SettingsEvent.entries,
            v.subtitleBackground,
            { null },
        ) {
            s.saveSubtitleBackground(it)
        }

        rows.addHintText(R.string.settings_group_controls, false)
        rows.addOptionItem(R.string.pref_speed, AudioTrackSetting.entries, v.speed, { null }) {
            s.saveSpeed(it)
        }
        rows.addOptionItem(R.string.pref_seek_step, SettingsOption.entries, v.seekStep, { null }) {
            s.saveSeekStep(it)
        }
        // The segment-skip summary and the skip-mode row are refreshed whenever the categories change.
        val modeRow = Ref.ObjectRef<View>()
        // Boxes shared between the picker callback and ContentRefresher.refresh, so both see the
        // latest categories and the rows created later.
        val categories = Ref.ObjectRef<Set<SegmentCategory>>().apply { element = v.segmentCategories }
        val summaryRef = Ref.ObjectRef<View>()
        // Keeps only the row's value view, which ContentRefresher rewrites as the summary.
        summaryRef.element = rows.addClickableItem(R.string.pref_segment_skip) {
            rows.pickSegmentCategories(categories.element) { picked ->
                categories.element = picked
                s.saveSegmentCategories(picked)
                // Runs only after a pick, by which time modeRow has been assigned.
                ContentRefresher.refresh(summaryRef, categories, rows, modeRow)
            }
        }.findViewById(R.id.value)
        modeRow.element = rows.addOptionItem(R.string.pref_skip_mode, AudioSetting.entries, v.skipMode, { null }) {
            s.saveSkipMode(it)
        }
        ContentRefresher.refresh(summaryRef, categories, rows, modeRow)

        rows.addHintText(R.string.settings_group_buffer, false)
        rows.addOptionItem(R.string.pref_start_buffer, SettingsChoice.entries, v.startBuffer, { null }) {
            s.saveStartBuffer(it)
        }
        rows.addOptionItem(R.string.pref_buffer_ahead, SettingsSelector.entries, v.bufferAhead, { null }) {
            s.saveBufferAhead(it)
        }
        rows.addOptionItem(R.string.pref_back_buffer, SettingsToggle.entries, v.backBuffer, { null }) {
            s.saveBackBuffer(it)
        }

        rows.addHintText(R.string.settings_group_continue, false)
        rows.addSwitchItem({ s.savePlaylistAutoplay(it) }, R.string.pref_playlist_autoplay, v.playlistAutoplay)
        rows.addSwitchItem({ s.saveSingleAutoplay(it) }, R.string.pref_single_autoplay, v.singleAutoplay)
        rows.addSwitchItem(
            { s.saveRemoveFinishedFromWatchLater(it) },
            R.string.pref_remove_finished_watch_later,
            v.removeFinishedFromWatchLater,
        )
    }

    private fun renderAppearance() {
        val context = panel.context
        rows.addSectionHeader(R.string.settings_appearance, context.getString(R.string.settings_appearance_hint))

        // Reads the stored grid column name. A missing or unrecognised name falls back to AUTO.
        val appearance = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        val columns = GridColumns.entries.firstOrNull { it.name == appearance.getString("video_grid_columns", null) }
            ?: GridColumns.AUTO
        rows.addOptionItem(R.string.pref_video_grid_columns, GridColumns.entries, columns, { null }) { grid ->
            context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putString("video_grid_columns", grid.name).apply()
        }
        rows.addSpacer()
        rows.addSwitchItem(
            {
                context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putBoolean("dearrow", it).apply()
            },
            R.string.pref_dearrow,
            appearance.contains("dearrow") && appearance.getBoolean("dearrow", false),
        )
        rows.addSpacer()
        rows.addOptionItem(R.string.pref_start_page, StartPage.entries, startup.getStartPage(), { null }) {
            startup.setStartPage(it)
        }
        rows.addSpacer()
        // The repository serves both the summary line and the editor, so after an edit the summary
        // re-reads the same source.
        val repository = HomeTabsRepository(TaggedHolder(context, "appearance"))
        lateinit var homeTabsValue: TextView
        fun updateHomeTabsSummary() {
            val tabs = repository.tabs()
            homeTabsValue.text = context.getString(R.string.pref_home_tabs_summary, tabs.count { it.shown }, tabs.size)
        }
        homeTabsValue = rows.addClickableItem(R.string.pref_home_tabs) {
            // The editor's completion callback refreshes the summary after the dialog closes.
            HomeTabsEditor(rows.overlays, repository) { updateHomeTabsSummary() }.run { showTabs(null); sheet.show(it) }
        }.findViewById(R.id.value)
        updateHomeTabsSummary()
        rows.addSpacer()
        // Flags are read once per render. Each switch then writes its own flag through
        // setAppearanceFlag.
        val enabledFlags = enabledAppearanceFlags(context)
        for (flag in AppearanceFlag.entries) {
            rows.addSwitchItem({ setAppearanceFlag(context, flag, it) }, flag.labelRes, flag in enabledFlags)
        }
        val preview = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        rows.addSwitchItem(
            {
                context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putBoolean("card_preview", it).apply()
            },
            R.string.pref_card_preview,
            !preview.contains("card_preview") || preview.getBoolean("card_preview", false),
        )

    }

    private fun renderContentLocale() {
        // Only reachable when localeListener is non-null, because inflateView leaves this category
        // out otherwise.
        val listener = checkNotNull(localeListener)
        rows.addSectionHeader(
            R.string.settings_content_locale,
            panel.context.getString(R.string.settings_content_locale_hint),
        )
        // Rebuilds the saved locale. The language goes through normalizeTag, and the region is
        // upper-cased and kept only if it is a listed ISO country code, so a stored "de" becomes
        // "DE". A region that is not in that list becomes null, which means the system choice.
        val current = contentLocales.store.prefs.let {
            val language = LocaleCodes.normalizeTag(it.getString("language", null))
            val region = it.getString("region", null)?.uppercase(Locale.ROOT)
                ?.takeIf { code -> code in LocaleCodes.isoCountryCodes }
            ContentLocale(language, region)
        }
        // Both choice rows share this box, so changing the region keeps the latest language and
        // changing the language keeps the latest region.
        val state = Ref.ObjectRef<ContentLocale>().apply { element = current }
        rows.addChoiceItem(
            R.string.pref_content_region,
            current.region,
            listOf(null to R.string.locale_system),
            true,
        ) { region ->
            applyContentLocale(state, listener, ContentLocale(state.element.language, region))
        }
        rows.addChoiceItem(
            R.string.pref_content_language,
            state.element.language,
            listOf(null to R.string.locale_system),
            false,
        ) { language ->
            applyContentLocale(state, listener, ContentLocale(language, state.element.region))
        }
    }

    /**
     * Updates the shared state, saves both halves together and notifies the listener with a fully
     * resolved locale.
     */
    private fun applyContentLocale(
        state: Ref.ObjectRef<ContentLocale>,
        listener: (EffectiveContentLocale) -> Unit,
        value: ContentLocale,
    ) {
        state.element = value
        // null values are saved through orEmpty, so both keys are always written together.
        contentLocales.store.saveValues(
            mapOf("language" to value.language.orEmpty(), "region" to value.region.orEmpty()),
        )
        // Missing halves resolve against the current default locale. With region null and a
        // default of en-US, the listener receives country "US".
        val default = Locale.getDefault()
        listener.invoke(
            EffectiveContentLocale(
                language = value.language ?: default.toLanguageTag(),
                region = value.region ?: default.country,
            ),
        )
    }

    private fun renderPhoneCast() {
        // Only reachable when cast is non-null, because inflateView leaves this category out
        // otherwise.
        val controller = checkNotNull(cast)
        val container = rows.target as FocusScope
        rows.addSectionHeader(R.string.settings_phone_cast, container.context.getString(R.string.cast_hint))
        // The switch starts on for any connection state other than OFF, and toggling it calls
        // setEnabled directly.
        val toggleRow = rows.addSwitchItem(
            controller::setConnected,
            R.string.cast_enable,
            controller.state.phase != ConnectionState.OFF,
        )
        val toggle = toggleRow.findViewById<TvSwitch>(R.id.toggle)
        // The details view is added straight to the panel between the switch and the new-code row,
        // so the order of the calls sets the on-screen order.
        val details = (rows.state as LayoutInflater).inflate(R.layout.view_phone_cast, container, false)
        container.addView(details)
        val status = details.findViewById<TextView>(R.id.cast_status)
        val code = details.findViewById<TextView>(R.id.cast_code)
        val newCode = rows.addClickableItem(R.string.cast_new_code) { controller.startPairing() }
        val newCodeValue = newCode.findViewById<TextView>(R.id.value)
        // The callback updates the switch, status, code and new-code rows from controller state.
        val listener = ScopedCallback(toggle, status, code, newCodeValue, rows, newCode, toggleRow)
        controller.stateListener = listener
        // Called once right away, so the views show the current state before any change arrives.
        listener.invoke(controller.state)
        // Stored so that the next selectCategory or onReset cancels this subscription.
        pendingJob = Canceller(controller, listener)
    }

    private fun renderPrivacy() {
        rows.addSectionHeader(
            R.string.settings_privacy,
            panel.context.getString(R.string.settings_privacy_hint),
        )
        // Each action receives its own title and hint strings along with what it clears.
        rows.addClickableItem(
            R.string.privacy_clear_search,
            PrivacyClearAction(rows, R.string.privacy_clear_search, R.string.privacy_clear_search_hint, searchHistory),
        )
        // The viewing-history row appears only when a clearing callback was supplied.
        if (viewingHistory != null) {
            rows.addClickableItem(
                R.string.privacy_clear_viewing,
                PrivacyClearAction(rows, R.string.privacy_clear_viewing, R.string.privacy_clear_viewing_hint, viewingHistory),
            )
        }
    }

    private fun renderAbout() {
        // The callback re-renders About with force, since it is already the selected category.
        val about = DiagnosticsSheet(rows, diagnostics, crashes, updateChecker) {
            selectCategory(SettingEntry.ABOUT, force = true)
        }
        about.openPage = { navigator.pushPage(it) }
        val container = rows.target as FocusScope
        // The header hint is the version string formatted with a fixed value.
        rows.addSectionHeader(R.string.settings_about, container.context.getString(R.string.settings_version, "0.1.0"))
        rows.addClickableItem(R.string.settings_licenses) { about.showLicenses() }


        // Update rows appear only when an update checker exists. The auto-check switch also needs
        // package-install permission and defaults to true when unset.
        updateChecker?.let { u ->
            rows.addClickableItem(R.string.settings_check_update, u::checkForUpdates)
            if (u.canInstallPackages) {
                rows.addSwitchItem(
                    { u.prefs.edit().putBoolean("auto_check", it).apply() },
                    R.string.settings_auto_update,
                    u.prefs.getBoolean("auto_check", true),
                )
            }
        }
        // Diagnostics is always the last row, whatever update rows came before it.
        rows.addClickableItem(R.string.settings_diagnostics, about::showDiagnostics)
    }

    /** The start-page store, where the start-page row writes. */
    val settings: StartPageReader get() = startup

    /** Selects [section], for the category focus listener. */
    fun selectSection(section: SettingsSection, force: Boolean) = selectCategory(section, force)

    companion object {
        /** Applies a picked locale for the pickers that hold the page and a plain callback. */
        @JvmStatic
        fun applyContentLocale(state: Ref.ObjectRef<ContentLocale>, page: SettingsPage, onChange: (Any?) -> Any?, value: ContentLocale) =
            page.applyContentLocale(state, { onChange(it) }, value)
    }
}

/** The settings page, as the category-chip click names it. */
internal typealias SettingsPanel = SettingsPage
