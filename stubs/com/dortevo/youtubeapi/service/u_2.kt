/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service

import java.util.concurrent.Callable

/** The feed a deferred observable reads: kind 1 is the music destination's groups. */
class u_2(val kind: Int) : Callable<Any?> {
    override fun call(): Any? = YouTubeContentService().getMusicObserve().blockingFirst()
}
