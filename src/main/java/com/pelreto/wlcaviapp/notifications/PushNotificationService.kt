/*
 * Handles Firebase Cloud Messaging callbacks. Messages with a notification part are shown through
 * NotificationHelper as push notifications, with the message's data map passed along, and new
 * device tokens are broadcast inside the app.
 */
package com.pelreto.wlcaviapp.notifications

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushNotificationService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification
        // Data-only messages have no notification part, so data stays null and nothing is shown.
        val data = notification?.let {
            NotificationModel(
                title = it.title ?: "",
                subtitle = "",
                message = it.body ?: "",
                params = "",
            )
        }

        val payload = message.data

        data?.let {
            NotificationHelper.showNotification(
                context = applicationContext,
                model = data,
                type = NotificationType.NOTIFICATION_TYPE_PUSH,
                dataPayload = payload
            )
        }
    }

    override fun onNewToken(token: String) {
        // LocalBroadcastManager delivers this only to receivers registered in the same process for
        // the "push_notification" action.
        val i = Intent("push_notification")
            .putExtra("type", "push_notification")
            .putExtra("device_token", token)
        LocalBroadcastManager.getInstance(this).sendBroadcast(i)
    }
}
