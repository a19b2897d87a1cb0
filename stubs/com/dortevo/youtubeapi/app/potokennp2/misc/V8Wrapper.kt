/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.app.potokennp2.misc

import com.eclipsesource.v8.V8
import java.util.concurrent.CountDownLatch

/** Runs script text in a V8 runtime (J2V8 does the work). */
object V8Wrapper {
    @JvmStatic
    fun executeScript(script: String, v8: V8): Any? = v8.executeScript(script)

    @JvmStatic
    fun evaluateScript(script: String, v8: V8): Any? = v8.executeScript(script)
}

/** Plain stand-in: releases a caller waiting on the latch (no token work behind it). */
fun CountDownLatch.a(supplier: Any?) {
    countDown()
}
