/*
 * Holds a property reference that reads a Channel's id.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Channel

object ItemIdProperty {

    val ID = Channel::id

    /** The id selector of channel cards. */
    val DEFAULT: (Any?) -> Any? = { (it as Channel).id }

}
