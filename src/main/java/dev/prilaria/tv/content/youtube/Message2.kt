/*
 * Holds an indexed, named message with an optional argument; toString prints it under the label
 * Message.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonElement

data class Message2(
    val index: Long,
    val name: String,
    val argument: JsonElement?
) {
    /** The argument under the name the lounge connection reads it by. */
    val payload: JsonElement? get() = argument

    override fun toString(): String = "Message(index=$index, name=$name, argument=$argument)"
}
