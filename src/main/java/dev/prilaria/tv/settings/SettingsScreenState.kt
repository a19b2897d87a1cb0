package dev.prilaria.tv.settings

import app.EventLog as AnalyticsSink
import common.SettingRows
import dev.prilaria.tv.CrashReporter
import dev.prilaria.tv.update.UpdateManager2
import app.lifecycle.backpress.TaskDispatcher

/** Holds the settings rows and the handles the settings screen works with. */
internal class SettingsScreenState(
    val rows: SettingRows,
    val diagnostics: AnalyticsSink,
    val crashes: CrashReporter,
    updater: UpdateManager2?, // accepted but not kept
    val extras: TaskDispatcher?,
)
