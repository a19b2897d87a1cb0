/*
 * The repository's slot bundle under the name its image and search callers use: BitmapLoadTask
 * posts its SharedState to SwitchTaskRunnable 13, which reads it as a ChannelSearchSource, and
 * ActionRunner 17 hands a ChannelSearchSource to SearchSectionsCall, which takes a SharedState.
 */
package app.socket

typealias ChannelSearchSource = common.SharedState
