/*
 * Handles broadcasts and, only for those whose type is push_notification, passes the device_token
 * extra to the listener supplied at construction.
 */
package com.pelreto.wlcaviapp.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TokenRefreshReceiver(private val tokenUpdateListener: TokenUpdateListener) :
    BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.getStringExtra("type") == "push_notification") {
            tokenUpdateListener.tokenRefreshed(intent.getStringExtra("device_token")!!)
        }
    }
}
