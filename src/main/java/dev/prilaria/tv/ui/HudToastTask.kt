package dev.prilaria.tv.ui

import android.view.View

/** Kind 0 dismisses [toast] when its time is up; kind 1 removes it once the fade-out has ended. */
class HudToastTask(private val toast: HudToast, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) toast.hide() else toast.visibility = View.GONE
    }
}
