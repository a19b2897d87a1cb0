/*
 * The sign-in step of a like sent from the player menu (BrowseTask's rating kind): RatingController
 * hands it a retry when nobody is signed in, and the menu's handler then closes the menu and
 * starts sign-in.
 */
package dev.prilaria.tv.player

class RatingResultAction(val handler: PlayerActionHandler, val kind: Int) : (Any?) -> Any? {
    override fun invoke(retry: Any?): Any? = handler(retry)
}
