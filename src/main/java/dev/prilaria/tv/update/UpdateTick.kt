/*
 * Case 0 uses the shared checkStatus.inProgress flag so that only one check runs at a time. The
 * flag is set on this thread before the download task is handed to the executor. Each new check
 * takes a fresh requestId, which is passed along to the task.
 */
package dev.prilaria.tv.update

import android.os.Build
import app.dispatch.DispatchTask3
import e9.PathParser

/**
 * Runnables of [UpdateManager2] selected by [kind]. Case 0 starts an update
 * check unless one is already running, and retries later while the sheet is
 * showing; any other case calls [UpdateManager2.reschedulePostponed].
 */
class UpdateTick(val owner: UpdateManager2, val kind: Int) : Runnable {
  override fun run() {
    when (kind) {
      0 -> owner.run {
        if (resumed) {
          val checkStatus = UpdateManager.checkStatus
          if (!checkStatus.inProgress) {
            if (sheet.isShowing) {
              // While the sheet is showing, the check is posted again for 3 seconds later and
              // inProgress stays false.
              rootView.postDelayed(autoCheckTask, 3000L)
            } else {
              checkStatus.inProgress = true
              // Pre-increment gives the new value, so a requestId of 4 becomes 5 and 5 is passed.
              val gen = ++requestId
              val download = ReleaseDownloader(PathParser(12), Build.SUPPORTED_ABIS.toList())
              activeDownload = download
              executor.execute(DispatchTask3(this, download, gen, 6))
            }
          }
        }
      }
      else -> owner.reschedulePostponed()
    }
  }
}
