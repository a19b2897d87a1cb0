// The shortened name the session copies use for androidx.media's public MediaSessionManager.RemoteUserInfo.
package c3

typealias x_2 = androidx.media.MediaSessionManager.RemoteUserInfo
