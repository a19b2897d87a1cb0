/* Names MainActivity gives to members of the content classes. */
package dev.prilaria.tv.content

import dev.prilaria.tv.browse.Canceller

/** MainActivity's name for subscribing to a playlist feed's state changes; cancel unsubscribes. */
fun PagingController.observe(listener: (Any?) -> Unit): Canceller = addListener(listener)
