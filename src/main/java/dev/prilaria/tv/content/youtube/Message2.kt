/*
 * Holds an indexed, named message with an optional argument; toString prints it under the label
 * Message.
 */
package dev.prilaria.tv.content.youtube

import z3.m_2

data class Message2(
    val index: Long,
    val name: String,
    val argument: m_2?
) {
    override fun toString(): String = "Message(index=$index, name=$name, argument=$argument)"
}
