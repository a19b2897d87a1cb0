/*
 * Names PlaybackController gives to classes that stand under other names: its panels (the menus
 * and sheets of one player) are PlayerMenuController, its info panels MenuBuilder.
 */
package dev.prilaria.tv.player

typealias PanelHost = PlayerMenuController
typealias InfoPanels = MenuBuilder

/** The more menu's name for the video actions of ContentChangeAction (show picture, listen only, live chat). */
typealias VideoMenuAction = ContentChangeAction

/** ControlsOverlay's and OverlayClickListener's name for the controller behind a collaborator's handle. */
val ControllerCallbacks.player: PlaybackController
    get() = controller

/** PlayerCallbackAdapter's name for the same controller (it reads the key router's selections.session). */
val ControllerCallbacks.session: PlaybackController
    get() = controller

/** The key handler's name for showing the up-next suggestions; false when there are none. */
fun PlayerMenuController.open(): Boolean = showUpNext()

/** PlaybackController's name for a video quality option of the track selector. */
typealias VideoTrackOption = VideoQuality

/** The app dispatchers' name for a player engine (PlaybackController's prepared or playing handle). */
typealias ExoHost = PlayerHandle
