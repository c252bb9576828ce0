/*
 * Handles alarm and boot broadcasts for reminders with params. On boot, it restores the saved
 * reminders with params through ReminderScheduler. Otherwise it shows a reminder notification
 * built from the intent's title, subtitle, message and params. Unlike ReminderReceiver, it does
 * not reschedule after firing.
 */
package com.pelreto.wlcaviapp.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ReminderWithParamsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action != null && context != null && intent.action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true)) {
            ReminderScheduler.scheduleRemindersWithoutCallbackWithParams(context)
        } else if (context != null) {
            val title = intent.getStringExtra("title")!!
            val subtitle = intent.getStringExtra("subtitle")
            val message = intent.getStringExtra("message")!!
            val params = intent.getStringExtra("params")
            val model = NotificationModel(title, subtitle, message, params)
            NotificationHelper.showNotification(context, model, NotificationType.NOTIFICATION_TYPE_REMINDER)
        }
    }
}
