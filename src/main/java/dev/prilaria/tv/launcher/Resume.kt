package dev.prilaria.tv.launcher

import dev.prilaria.tv.content.Video

/** A saved partial watch: the video and how far in it the user got. */
data class Resume(val video: Video, val positionMs: Long)

/** The resume point the launcher's readers build: the content model's one. */
typealias ResumePoint = dev.prilaria.tv.content.ResumePoint
