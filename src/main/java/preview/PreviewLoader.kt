/*
 * The card storyboard loader a video grid's preview opener calls: (video, done) starts the load,
 * hands the storyboard to done and returns the load's cancel handle.
 */
package preview

typealias PreviewLoader = (Any?, Any?) -> Any?
