/*
 * Turns network availability and loss callbacks into NetworkStateRunnable tasks posted on
 * NetworkMonitor's handler, so they run on that handler's thread.
 */
package dev.prilaria.tv.content

import android.net.ConnectivityManager
import android.net.Network

internal class NetworkChangeListener : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        NetworkMonitor.handler().post(NetworkStateRunnable(this, 0))
    }

    override fun onLost(network: Network) {
        NetworkMonitor.handler().post(NetworkStateRunnable(this, 1))
    }
}

/** The default-network callback under the name some callers use. */
internal typealias DefaultNetworkCallback = NetworkChangeListener
