// The shortened name several files use for app.lifecycle.backpress.TaskDispatcher (same kinds: 5
// hides the menu hint, 15 builds the PlaylistApi client).
package b

typealias s_2 = app.lifecycle.backpress.TaskDispatcher
