/*
 * Pairs a p_2 body with an integer count.
 */
package dev.prilaria.tv.content.youtube

import app.socket.p_2

data class Report(
    val body: p_2,
    val count: Int
)
