package dev.prilaria.tv.settings

import android.view.View
import app.EventLog as AnalyticsSink
import common.SettingRows
import dev.prilaria.tv.CrashReporter
import dev.prilaria.tv.player.PlayerCallbackAdapter
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.update.UpdateManager2

/** Holds the settings rows and the handles the settings screen works with. */
internal class SettingsScreenState(
    val rows: SettingRows,
    val diagnostics: AnalyticsSink,
    val crashes: CrashReporter,
    updater: UpdateManager2?, // accepted but not kept
    val extras: (() -> Any?)?,
) {
    /** Opens a page on the settings page's navigator. */
    var openPage: ((ShellPage) -> Unit)? = null

    fun showLicenses() {
        openPage?.invoke(LicensesPage())
    }

    /** The report sheet: recent playback errors and the newest crash reports as a QR code (PlayerCallbackAdapter kind 13). */
    fun showDiagnostics(row: View) {
        PlayerCallbackAdapter(13, this).invoke(row)
    }
}

/** The About category's sheets, as the settings page names them. */
internal typealias DiagnosticsSheet = SettingsScreenState
