/*
 * Runs one update-prompt action chosen by kind: start an offered update, postpone it for a day,
 * follow a release, or open the settings screen that allows installing unknown apps. Each branch
 * casts payload to the UpdateManager2.State subtype it needs. If kind and payload do not match,
 * invoke throws ClassCastException.
 */
package dev.prilaria.tv.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import dev.prilaria.tv.R

class UpdateAction(
    private val owner: UpdateManager2,
    private val payload: UpdateState,
    private val kind: Int
) : () -> Unit {
    /**
     * This two-argument form always builds a SHOW_ACTION.
     */
    constructor(action: UpdateState, dialog: UpdateManager2) :
        this(dialog, action, 0)

    companion object {
        const val SHOW_ACTION = 0
        const val POSTPONE = 1
        const val FOLLOWING = 2
    }

    override fun invoke() {
        when (kind) {
            SHOW_ACTION -> {
                val action = payload as Offer; val dialog = owner
                val release = action.release
                // An auto offer acts only once uptimeMillis reaches suppressUntil, so that field
                // must be set on the same clock. A non-auto offer always proceeds, and in both
                // cases the state becomes a non-auto offer.
                if (!action.auto || SystemClock.uptimeMillis() >= dialog.suppressUntil) {
                    dialog.state = Offer(release, false)
                    dialog.startUpdate(release) }
            }
            POSTPONE -> {
                val action = payload as Offer; val dialog = owner
                val release = action.release
                // 86,400,000 ms is twenty-four hours.
                val duration = 86_400_000L
                dialog.postponeUpdate(release, duration)
                dialog.state = null; dialog.sheet.hide()
            }
            FOLLOWING -> {
                val action = payload as Following; val dialog = owner
                dialog.pendingVersion = action.release.versionCode
                dialog.state = null
                dialog.sheet.hide()
            }
            else -> {
                // Any kind other than the three constants lands here and must carry a Permission
                // payload.
                val action = payload as Permission; val dialog = owner
                val release = action.release
                val activity = dialog.activity
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
                } else Intent(Settings.ACTION_SECURITY_SETTINGS)
                try {
                    // paused is set before the launch and reset in each catch, so it stays true
                    // only when the settings screen actually opened.
                    dialog.paused = true
                    UpdateManager.emptyRelease.launchedExternalAt = SystemClock.elapsedRealtime()
                    activity.startActivity(intent)
                } catch (ignored: ActivityNotFoundException) {
                    // With no settings screen to open, the install is tried anyway.
                    dialog.paused = false; dialog.install(release, false)
                } catch (ignored: SecurityException) {
                    dialog.paused = false
                    val message = activity.getString(R.string.update_install_failed)
                    // A SecurityException shows a failure whose retry action calls install for the
                    // same release.
                    dialog.showState(
                        Failure(
                            message
                        ) { dialog.install(release, false) })
                }
            }
        }
    }
}
