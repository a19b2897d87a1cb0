/*
 * Case 0 and case 2 act at once, while case 1 builds a new object. The last case is the one that
 * sets up state: it reads the installed version and the "updates" preferences, and it changes the
 * shared UpdateManager state and the owner's fields. Running it again while sheetRef is non-null
 * does nothing.
 */
package dev.prilaria.tv.update

import android.content.pm.PackageManager
import android.os.Build
import app.lifecycle.backpress.TaskDispatcher
import dev.prilaria.tv.R
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import app.dispatch.DispatchTask
import signing.SigningUtils

/**
 * Actions of [UpdateManager2] selected by [kind]. Case 0 cancels a running
 * download, clears the state, hides the sheet and shows a toast; case 1
 * creates the [RowSheet]; case 2 tells whether an update URL is set and the
 * app is signed with the one expected certificate; any other case, once
 * resumed and not yet registered, clears a finished install, registers the
 * preference and download listeners, resumes a pending update and starts
 * the auto-check.
 */
class UpdateStep(val owner: UpdateManager2, val kind: Int) : () -> Any? {
  override fun invoke(): Any? = when (kind) {
    0 -> owner.run {
      // The download is cancelled and the shared state set idle only when a download is running,
      // so an idle or finished state is left as it is.
      if (UpdateManager.state is RunningState) UpdateManager.cancelDownload().let { UpdateManager.setState(IdleState2) }
      state = null
      sheet.hide()
      UiHelper.showToast(activity, R.string.update_cancelled)
      Unit
    }
    1 -> owner.run {
      val sheet = RowSheet(overlays, 2)
      sheet
    }
    2 -> owner.run {
      var isPlayUpdater = true
      if (!UpdateEndpoints.manifestUrl.isBlank()) {
        try {
          val packageInfo = activity.packageManager.getPackageInfo(
            activity.packageName,
            if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
          )
          // The signing-certificate flag is used from API 28, and the older signatures flag is
          // used below that.
          val signatures = SigningUtils.signatures(packageInfo)
          // Only a single signer with the expected certificate fingerprint is accepted.
          if (signatures.size != 1 || SigningUtils.fingerprint(signatures[0]) != "e58dae770116d987746ac522da5d80d7e52c68d0c3438841d377464a6261e9b7") {
            isPlayUpdater = false
          }
        } catch (_: Exception) {
          // Any failure while reading the package or its signers counts as unverified, so the
          // result is false and no exception leaves this case.
          isPlayUpdater = false
        }
      } else {
        isPlayUpdater = false
      }
      isPlayUpdater
    }
    else -> owner.run {
      // Setting sheetRef further down makes later calls skip this block until sheetRef is cleared
      // again.
      if (resumed && sheetRef == null) {
        val context = activity
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Below API 28 the int versionCode is widened to a long, so the two values compare the
        // same way.
        val current = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        val updatePrefs = context.applicationContext.getSharedPreferences("updates", 0)
        // A recorded install whose version is now installed has finished.
        val pendingVersion = updatePrefs.getLong("install_version", 0L).let { longVersionCode ->
          if (longVersionCode > 0L && current >= longVersionCode) {
            (updatePrefs.getString("install_version_name", "") ?: "").also {
              // For example, a stored version of 120 and a current version of 120 yields the
              // stored name (or "" if no name is stored) and removes every install key. A current
              // version of 119 yields null and keeps the keys.
              updatePrefs.edit().remove("install_version").remove("install_version_name")
                .remove("install_session").remove("install_committed_at")
                .remove("install_status").apply()
            }
          } else null
        }
        if (pendingVersion != null) {
          // The order matters here: the download is cancelled and the state set idle before the
          // finished install is posted to the root view with its version name.
          UpdateManager.cancelDownload()
          val applicationContext = context.applicationContext
          UpdateManager.executor.execute(ContextTask(applicationContext, 0))
          UpdateManager.setState(IdleState2)
          rootView.post(DispatchTask(29, this, pendingVersion))
        }
        prefs.registerOnSharedPreferenceChangeListener(installReceiver)
        val listener = this::downloadChanged
        UpdateManager.listeners.add(listener)
        // The dispatcher wraps the same listener that was just added to UpdateManager.listeners.
        sheetRef = TaskDispatcher(25, listener)
        if (state is Following) resumePendingUpdate()
        showInstallResult()
        // The flag is cleared before install runs, so a stored Permission state starts the install
        // only once.
        if (track) {
          track = false
          (state as? Permission)?.let { install(it.release, true) }
        }
        scheduleAutoCheck()
      }
      Unit
    }
  }
}
