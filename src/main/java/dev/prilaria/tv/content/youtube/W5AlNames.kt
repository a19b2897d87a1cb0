/* Names ActionLambda2 calls on content.youtube classes, forwarded to the members that do that work. */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ContentException

/** The error a request gets once its owner is no longer current. */
fun TintHelper.Companion.staleError(): ContentException = unavailable()
