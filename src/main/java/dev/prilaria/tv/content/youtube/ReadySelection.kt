/*
 * Data class wrapping one optional Account, compared and copied by that value.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.Account

data class ReadySelection(
    val owner: Account?,
)
