/*
 * The About category's sheets: the licences page and a diagnostics sheet with the app and device
 * versions and the crash reports waiting to be sent.
 */
package dev.prilaria.tv.settings

import android.os.Build
import android.view.View
import app.EventLog
import dev.prilaria.tv.CrashReporter
import dev.prilaria.tv.R
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.update.UpdateManager2

class DiagnosticsSheet(
    private val rows: SettingRows,
    private val events: EventLog,
    private val crashes: CrashReporter,
    private val updates: UpdateManager2?,
    private val onChanged: () -> Unit,
) {
    /** Opens a page on the settings page's navigator. */
    var openPage: ((ShellPage) -> Unit)? = null

    fun showLicenses() {
        openPage?.invoke(LicensesPage())
    }

    fun showDiagnostics(row: View) {
        val context = row.context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val reports = crashes.loadPendingReports()
        val items = listOf(
            RowItem("version", context.getString(R.string.diagnostics_version), info.versionName ?: "", action = {}),
            RowItem("android", context.getString(R.string.diagnostics_android), "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})", action = {}),
            RowItem("device", context.getString(R.string.diagnostics_device), "${Build.MANUFACTURER} ${Build.MODEL}", action = {}),
            RowItem("crashes", context.getString(R.string.diagnostics_crashes, reports.size), action = {}),
        ) + reports.mapIndexed { i, report -> RowItem(i, report.lineSequence().firstOrNull().orEmpty()) }
        val sheet = RowSheet(rows.overlays, 1)
        sheet.setContent(context.getString(R.string.settings_diagnostics), items)
        sheet.show(row)
    }
}
