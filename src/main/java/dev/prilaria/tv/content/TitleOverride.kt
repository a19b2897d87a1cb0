/*
 * A crowd-sourced replacement title and subtitle for a video; either may be null.
 */
package dev.prilaria.tv.content

data class TitleOverride(val title: String?, val subtitle: String?)
