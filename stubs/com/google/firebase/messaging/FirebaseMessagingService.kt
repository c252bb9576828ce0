// Stand-in for Firebase Cloud Messaging's service base class: an Android Service whose open
// callbacks the app overrides. With no push server here, nothing calls them but the app's host.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
