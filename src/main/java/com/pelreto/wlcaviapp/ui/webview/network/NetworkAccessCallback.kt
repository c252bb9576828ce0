/*
 * Turns ConnectivityManager network callbacks into the "online" or "offline" strings handed to
 * NetworkAccessInterface. MainScreenTest expects "offline" to reach the page as the status of a
 * ConnectionChanged event.
 */
package com.pelreto.wlcaviapp.ui.webview.network

import android.net.ConnectivityManager
import android.net.Network

const val NETWORK_STATUS_ONLINE = "online"
const val NETWORK_STATUS_OFFLINE = "offline"

/**
 * Reports a network becoming available or being lost as a status string.
 */
class NetworkAccessCallback(private val networkAccessInterface: NetworkAccessInterface) :
    ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        networkAccessInterface.networkConnectionChanged(NETWORK_STATUS_ONLINE)
    }

    override fun onLost(network: Network) {
        networkAccessInterface.networkConnectionChanged(NETWORK_STATUS_OFFLINE)
    }
}
