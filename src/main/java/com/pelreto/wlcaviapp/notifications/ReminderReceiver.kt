/*
 * Handles alarm and boot broadcasts for plain reminders. On boot, it restores all saved plain
 * reminders. On an alarm, it shows a notification built from the intent extras. One second later,
 * it passes the same reminder to ReminderScheduler.resetReminder, which arms it again under a
 * fresh id.
 */
package com.pelreto.wlcaviapp.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Timer
import java.util.TimerTask

private const val ONE_SECOND_MILLIS = 1000L

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // The boot check comes first because a boot intent carries no reminder extras, and the
        // non-null asserts below would throw on it.
        if (intent.action != null && context != null && intent.action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true)) {
            ReminderScheduler.scheduleRemindersWithoutCallback(context)
        } else if (context != null) {
            // The notification needs title and message, so a missing one throws here; subtitle and
            // params may be null.
            val title = intent.getStringExtra("title")!!
            val subtitle = intent.getStringExtra("subtitle")
            val message = intent.getStringExtra("message")!!
            val params = intent.getStringExtra("params")
            val model = NotificationModel(title, subtitle, message, params)
            NotificationHelper.showNotification(context, model, NotificationType.NOTIFICATION_TYPE_REMINDER)

            // Reschedule the fired reminder under a new id one second later
            Timer(false).schedule(object :
                TimerTask() {
                override fun run() {
                    // The rebuilt model asserts time, title, subtitle and message; a missing id
                    // extra reads as 0.
                    ReminderScheduler.resetReminder(
                        context,
                        intent.getIntExtra("id", 0).toString(), ReminderModel(
                            intent.getStringExtra("time")!!, intent.getStringExtra("title")!!,
                            intent.getStringExtra("subtitle")!!,
                            intent.getStringExtra("message")!!
                        )
                    )
                }
            }, ONE_SECOND_MILLIS)
        }
    }
}
