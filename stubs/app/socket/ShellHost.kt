// The name the shell copies use for the page stack ComponentHolder kind 17 keeps (a8.r_2).
package app.socket

typealias ShellHost = a8.r_2
