/*
 * Handles clicks on a playlist page's buttons, reading and changing state on owner.management or
 * owner.playOrder.
 */
package dev.prilaria.tv.browse

import android.view.View
import app.lifecycle.backpress.ComponentFactory
import app.lifecycle.backpress.TaskDispatcher as PlayOrderCallback
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowSheet

/**
 * 播放列表页操作按钮的点按:[mode] 为 0 时开管理弹层,其余开播放顺序弹层。
 */
public class ClickActionListener(
    public val owner: PlaylistPage,
    public val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val host = owner.management
                if (host.playlistId == null) {
                    // playlistId 未解析:不建弹层
                    val rowSheet = host.controller
                    rowSheet.afterSignIn(ComponentFactory(8))
                } else {
                    // canDelete is reset to false every time the management sheet opens.
                    host.canDelete = false
                    // 建弹层
                    val sheet = RowSheet(host.player.overlays as OverlayHost, 1)
                    host.sheet = sheet
                    sheet.present(host.opener, PlaylistTask(host, 5), ManagementSheetCallback(host, sheet))
                    host.showMenu(null)
                }
                return
            }
            else -> {
                val host = owner.playOrder
                // The options sheet already exists on host and is not built per click. host::stop
                // is bound to that same host.
                host.optionsSheet.present(host.opener, PlayOrderCallback(6, host), host::stop)
                host.activateFor(null)
                return
            }
        }
    }

}
