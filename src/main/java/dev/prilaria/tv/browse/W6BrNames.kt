/* Names other areas build browse classes by, joined to the class that does the work. */
package dev.prilaria.tv.browse

/** The save-to-playlist membership result (DispatchedAction kind 12): DetailsCallback kind 0. */
typealias ContentInfo = DetailsCallback
