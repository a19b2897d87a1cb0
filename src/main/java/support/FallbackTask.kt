/* The library's My videos request (MenuActions kind 1 builds kind 20: the account's uploads group). */
package support

typealias FallbackTask = app.lifecycle.backpress.ComponentFactory
