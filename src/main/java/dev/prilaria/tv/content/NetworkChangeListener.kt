/*
 * Turns network availability and loss callbacks into NetworkStateRunnable tasks posted on handler,
 * so they run on that handler's thread.
 */
package dev.prilaria.tv.content

import android.net.ConnectivityManager
import android.net.Network

/** Przekazuje zdarzenia dostepnosci i utraty sieci przez [handler]. */
internal class NetworkChangeListener : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        handler.post(NetworkStateRunnable(this, 0))
    }

    override fun onLost(network: Network) {
        handler.post(NetworkStateRunnable(this, 1))
    }
}
