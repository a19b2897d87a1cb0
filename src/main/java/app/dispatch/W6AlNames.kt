/* Names the root callbacks (ActionLambda2 kind 10) call on app.dispatch classes, joined to their existing members. */
package app.dispatch

/** A stored flag of the preferences role: null when the key is absent. */
fun TaggedHolder.get(key: String): Boolean? = getBooleanPref(key)
