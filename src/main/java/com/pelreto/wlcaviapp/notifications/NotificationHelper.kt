/*
 * Builds and posts system notifications for reminders and pushes. showNotification picks a
 * channel, a MainActivity launch intent and a request code by type, then passes them to
 * buildAndShowNotification. That method registers the channel on Android O and later, wraps the
 * intent in a PendingIntent, assembles the notification and posts it. Posting depends on a saved
 * boolean preference, and the small icon depends on the shared CURRENT_ENV_URL.
 */
package com.pelreto.wlcaviapp.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelreto.wlcaviapp.R
import com.pelreto.wlcaviapp.configuration.CURRENT_ENV_URL
import com.pelreto.wlcaviapp.ui.screens.main.MainActivity
import com.pelreto.wlcaviapp.util.createIntent
import com.pelreto.wlcaviapp.util.getSharedPreferences
import java.util.Random

object NotificationHelper {
    private const val CHANNEL_NAME_NOTIFICATIONS = "Notifications"
    private const val CHANNEL_NAME_REMINDERS = "Reminders"

    private const val CHANNEL_ID_REMINDERS = "daily_reminders"

    private const val NOTIFICATION_REQUEST_CODE = 200
    private const val REMINDER_REQUEST_CODE = 100


    fun showNotification(
        context: Context,
        model: NotificationModel,
        type: NotificationType,
        dataPayload: Map<String, String> = emptyMap()
    ) {
        val notificationChannel: NotificationChannel?
        val intent: Intent
        val requestCode: Int

        // The when covers every NotificationType, so all three vals are assigned before use.
        when (type) {
            NotificationType.NOTIFICATION_TYPE_REMINDER -> {
                notificationChannel = createNotificationChannel(
                    CHANNEL_ID_REMINDERS,
                    CHANNEL_NAME_REMINDERS
                )
                // The reminder intent carries "reminders" as its "push" extra plus the model's
                // params, which may be null.
                intent = createBaseIntent(
                    context,
                    "reminders"
                ).putExtra(
                    "params",
                    model.params
                )


                requestCode = REMINDER_REQUEST_CODE
            }

            NotificationType.NOTIFICATION_TYPE_PUSH -> {
                notificationChannel = createNotificationChannel(
                    "push",
                    CHANNEL_NAME_NOTIFICATIONS
                )

                // Payload keys missing from the data map become empty strings, so the activity
                // always receives both "type" and "message_id" extras.
                intent = createBaseIntent(
                    context,
                    "push_notification"
                ).putExtra(
                    "type", dataPayload["type"] ?: ""
                ).putExtra(
                    "message_id", dataPayload["message_id"] ?: ""
                )

                requestCode = NOTIFICATION_REQUEST_CODE
            }
        }

        buildAndShowNotification(
            context,
            model,
            notificationChannel,
            intent,
            requestCode
        )
    }

    /**
     * Returns null below Android O, where channels do not exist; the builder then falls back to
     * its channel-less constructor.
     */
    private fun createNotificationChannel(
        channelId: String,
        channelName: String
    ): NotificationChannel? {
        var channel: NotificationChannel? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )

            // Set attributes for the channel
            channel.apply {
                enableLights(true)
                lightColor = Color.YELLOW
                enableVibration(true)
                vibrationPattern = longArrayOf(250, 250)
            }
        }

        return channel
    }

    private fun createBaseIntent(
        context: Context,
        pushType: String
    ): Intent {
        // Every notification opens MainActivity with a "push" extra naming its kind, which
        // showNotification extends with type-specific extras.
        return createIntent(
            context,
            MainActivity::class.java,
            "push" to pushType
        )
    }

    private fun buildAndShowNotification(
        context: Context,
        notificationModel: NotificationModel,
        notificationChannel: NotificationChannel?,
        intent: Intent,
        requestCode: Int
    ) {
        with(notificationModel) {
            // Id from 0 to 999; it is also the PendingIntent request code, so notifications
            // usually get separate PendingIntents, but two drawing the same id replace one
            // another.
            val notificationId = Random().nextInt(1000)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // FLAG_ONE_SHOT lets the content intent fire only once; FLAG_IMMUTABLE is required for
            // PendingIntents on Android 12 and later.
            val flags: Int =
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent =
                PendingIntent.getActivity(
                    context, notificationId, intent,
                    flags
                )

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notificationBuilder: NotificationCompat.Builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel != null) {
                    // The channel is registered before building so that the builder's channel id
                    // refers to an existing channel.
                    notificationManager.createNotificationChannel(notificationChannel)

                    NotificationCompat.Builder(context, notificationChannel.id).apply {
                        setChannelId(notificationChannel.id)
                    }
                } else {
                    NotificationCompat.Builder(context)
                }

            // For example, subtitle "Sale" and message "Ends today" give "Sale Ends today"; a null
            // or empty subtitle leaves just the message.
            val messageText = if (subtitle.isNullOrEmpty()) message else "$subtitle $message"
            notificationBuilder.setContentTitle(title).setContentText(messageText)
                .setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            // A URL containing this host fragment gets ic_notification; any other gets
            // ic_wl_notification.
            if (CURRENT_ENV_URL.contains("app.vendor.example")) {
                notificationBuilder.setSmallIcon(R.drawable.ic_notification)
            } else {
                notificationBuilder.setSmallIcon(R.drawable.ic_wl_notification)
            }

            // With a subtitle, the expanded view shows subtitle and message as two separate lines
            // instead of the joined text.
            if (!subtitle.isNullOrEmpty()) {
                notificationBuilder
                    .setStyle(
                        NotificationCompat.InboxStyle()
                            .addLine(subtitle)
                            .addLine(message)
                    )
            }

            // Defaults to false, so until true is stored under this key, notifications are built
            // but never posted.
            val savedNotificationPermission =
                context
                    .getSharedPreferences()
                    .getBoolean("push_notifications_allowed", false)

            if (savedNotificationPermission) notificationManager.notify(
                notificationId,
                notificationBuilder.build()
            )
        }
    }
}
