/*
 * A named SharedPreferences file: the TaggedHolder preferences role (kind 13) under the name the
 * content repository opens the guest history by.
 */
package support

typealias KeyValueFile = app.dispatch.TaggedHolder
