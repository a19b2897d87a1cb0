// ActionLambda's name (its last branch) for a video's rating state.
package dev.prilaria.tv.content

typealias ItemStatus = ContentPair
