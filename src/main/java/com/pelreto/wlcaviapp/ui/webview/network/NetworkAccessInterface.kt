/*
 * Receives the "online" or "offline" status that NetworkAccessCallback reports.
 */
package com.pelreto.wlcaviapp.ui.webview.network

interface NetworkAccessInterface {
    fun networkConnectionChanged(status: String)
}
