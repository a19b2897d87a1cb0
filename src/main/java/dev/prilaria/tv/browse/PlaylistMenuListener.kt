/*
 * Account listener of a PlaylistMenu: on an account change the menu forgets what it loaded for
 * the old account and loads the playlist again (PlaylistTask mode 0).
 */
package dev.prilaria.tv.browse

class PlaylistMenuListener(val menu: PlaylistMenu, val kind: Int) : (Any?) -> Any? {
    override fun invoke(account: Any?): Any? = PlaylistTask(menu, 0).invoke()
}
