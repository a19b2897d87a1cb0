/*
 * What a rating press hands back when nobody is signed in (kind 2): the more menu's sign-in
 * handler closes the menus and starts sign-in.
 */
package dev.prilaria.tv.player

class RatingResultAction(private val handler: (Any?) -> Unit, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(retry: Any?): Any? {
        if (kind == 2) handler(retry)
        return Unit
    }
}
