/*
 * Callback through which TokenRefreshReceiver passes on a newly received device token.
 */
package com.pelreto.wlcaviapp.ui.screens.main

interface TokenUpdateListener {

    fun tokenRefreshed(token: String)
}
