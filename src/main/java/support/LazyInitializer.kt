/*
 * The numbered factory (ComponentFactory) under the name the media repositories build their lazy
 * API holders by: kind 13 the browse API holder, 14 and 19 the channel browser, 18 the
 * subscription list loader.
 */
package support

typealias LazyInitializer = app.lifecycle.backpress.ComponentFactory
