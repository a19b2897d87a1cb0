/*
 * Property reference for Video.id: get casts its argument to Video and returns its id, and
 * INSTANCE is the one shared reference.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Video

class VideoIdAccessor(c: Class<*>, s: String, s1: String) : kotlin.jvm.internal.PropertyReference1Impl(c, s, s1, 0) {
	@Override
	override fun get(o: Any?): Any? {
		return (o as Video).id
	}

	companion object {
		@JvmField
		val INSTANCE = VideoIdAccessor(Video::class.java, "id", "getId()Ljava/lang/String;")
	}
}
