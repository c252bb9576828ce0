/*
 * Exercises push and reminder notifications. PushNotificationService shows pushes only when
 * push_notifications_allowed is true, and it stores new tokens. The reminder receivers notify and
 * reschedule, a boot reschedules the stored reminders, and a tap on either kind reaches a running
 * MainActivity as a page event. Notifications and alarms are read from Robolectric's shadows, and
 * tap targets from the saved intents of their pending intents.
 */
package com.pelreto.wlcaviapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.pelreto.wlcaviapp.notifications.PushNotificationService
import com.pelreto.wlcaviapp.notifications.ReminderModel
import com.pelreto.wlcaviapp.notifications.ReminderModelWithParam
import com.pelreto.wlcaviapp.notifications.ReminderReceiver
import com.pelreto.wlcaviapp.notifications.ReminderScheduler
import com.pelreto.wlcaviapp.notifications.ReminderWithParamsReceiver
import com.pelreto.wlcaviapp.notifications.RemindersModel
import com.pelreto.wlcaviapp.notifications.RemindersModelWithParams
import com.pelreto.wlcaviapp.ui.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppTest() {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * messageId is itself a JSON string, and the tap event nests it as an object under messageId.
     */
    private val messageId = """{"message_id":"9","deep_link":"/news/9","deep_link_type":"page"}"""
    private val push = RemoteMessage(
        mapOf("type" to "news", "message_id" to messageId),
        RemoteMessage.Notification("New post", "Read it now")
    )

    private fun Notification.tapIntent(): Intent = shadowOf(contentIntent).savedIntent

    /**
     * The extras a scheduled reminder carries: the time, the texts, a numeric id, and params as a
     * JSON string.
     */
    private fun reminderIntent(receiver: Class<*>) = Intent(app, receiver).putExtra("time", "07:00:00")
        .putExtra("title", "Read").putExtra("subtitle", "").putExtra("message", "Day 2")
        .putExtra("id", 5).putExtra("params", "{\"day\":2}")

    @Test
    fun pushIsShownOnlyWhenAllowedAndTapReachesTheRunningPage() {
        val service = Robolectric.setupService(PushNotificationService::class.java)
        // Before permission is stored, neither a full push nor a data-only one shows anything.
        service.onMessageReceived(push)
        service.onMessageReceived(RemoteMessage(mapOf("type" to "news")))
        assertTrue(notifications.isEmpty())

        put("push_notifications_allowed", true)
        // Even once allowed, a data-only message without a notification part shows nothing, so
        // only the full push is counted.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "news")))
        service.onMessageReceived(push)
        val notification = notifications.single()
        assertEquals("push", notification.channelId)
        assertEquals("New post", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Read it now", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, notification.tapIntent().component!!.className)

        val controller = launchMain()
        // Handing the notification's tap intent to the running activity makes it dispatch
        // PushNotificationClicked with the type and the parsed message id.
        controller.newIntent(notification.tapIntent())
        idle()
        assertTrue(controller.get().lastEvent()!!.startsWith(
            "var evt = new CustomEvent('PushNotificationClicked', {\"detail\":{\"type\":\"news\",\"messageId\":{\"message_id\":\"9\""
        ))
    }

    @Test
    fun newTokenIsStoredAndReachesThePageWhenPushIsAllowed() {
        val controller = launchMain()
        val activity = controller.get()
        put("push_notifications_allowed", true)

        Robolectric.setupService(PushNotificationService::class.java).onNewToken("token-2")
        idle()
        assertEquals("token-2", preferences.getString("device_token", ""))
        assertEquals(
            "var evt = new CustomEvent('TokenRefreshed', {\"detail\":{\"token\":\"token-2\"}}); window.dispatchEvent(evt);",
            activity.lastEvent()
        )

        // Once the activity is destroyed, a new token is no longer stored, so device_token stays
        // token-2.
        controller.pause().stop().destroy()
        Robolectric.setupService(PushNotificationService::class.java).onNewToken("token-3")
        idle()
        assertEquals("token-2", preferences.getString("device_token", ""))
    }

    @Test
    fun firedDailyReminderNotifiesAndIsScheduledAgainUnderANewId() {
        put("push_notifications_allowed", true)
        // Ids are kept comma-separated. The fired reminder, id 5, is dropped and its replacement's
        // request code is appended, giving "8, <new id>".
        put("reminders_id", "5, 8")
        ReminderReceiver().onReceive(app, reminderIntent(ReminderReceiver::class.java))

        val notification = notifications.single()
        assertEquals("daily_reminders", notification.channelId)
        assertEquals("{\"day\":2}", notification.tapIntent().getStringExtra("params"))
        // The new alarm appears only after a delay, so the test polls for it.
        waitUntil { alarms.isNotEmpty() }
        // The replacement's id is the request code of the alarm's pending intent.
        val newId = shadowOf(alarms.single().operation).requestCode.toString()
        assertEquals("8, $newId", preferences.getString("reminders_id", ""))
    }

    @Test
    fun firedReminderWithParamsNotifiesWithItsParams() {
        put("push_notifications_allowed", true)
        ReminderWithParamsReceiver().onReceive(app, reminderIntent(ReminderWithParamsReceiver::class.java))

        assertEquals("Day 2", notifications.single().extras.getString(Notification.EXTRA_TEXT))
        // The push extra "reminders" is what marks a tap intent as a reminder tap, as
        // tappedReminderReachesTheRunningPage shows.
        assertEquals("reminders", notifications.single().tapIntent().getStringExtra("push"))
    }

    @Test
    fun bootSchedulesTheStoredRemindersAgain() {
        put("reminders", """{"reminders":[{"time":"08:00:00","title":"t","subtitle":"","message":"m"}]}""")
        // A boot broadcast schedules a ReminderReceiver alarm for the stored daily reminder and
        // records its id.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(ReminderReceiver::class.java.name, shadowOf(alarms.single().operation).savedIntent.component!!.className)
        assertFalse(preferences.getString("reminders_id", "")!!.isEmpty())

        // The page keeps one kind at a time: scheduling either kind clears the other's store.
        put("reminders", "")
        put("reminders_id", "")
        put("reminders_with_params", """{"reminders":[{"date":"01/02/2031 09:00","title":"t","subtitle":"","message":"m","params":"p"}]}""")
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // The first boot's daily alarm is still scheduled beside the new dated one, so there are
        // two.
        assertEquals(2, alarms.size)
        assertFalse(preferences.getString("reminders_id_with_params", "")!!.isEmpty())
    }

    @Test
    fun tappedReminderReachesTheRunningPage() {
        val controller = launchMain()
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("push", "reminders").putExtra("params", "{\"day\":2}"))
        idle()
        // params arrives as a string, so its JSON is escaped as a string value inside detail.
        assertEquals(
            "var evt = new CustomEvent('ReminderNotificationClicked', {\"detail\":{\"params\":\"{\\\"day\\\":2}\"}}); window.dispatchEvent(evt);",
            controller.get().lastEvent()
        )
    }

    @Test
    fun schedulingEitherKindCancelsTheEarlierAlarmsAndIdsOfBoth() {
        // This schedules reminders with params and then daily reminders twice. Each call should
        // cancel earlier alarms and ids of both kinds, leaving only the 09:00:00 alarm with its id
        // and an empty params store.
        ReminderScheduler.scheduleRemindersWithParams(
            app, RemindersModelWithParams(arrayOf(ReminderModelWithParam("01/02/2031 09:00", "t", "", "m", "p"))), null)
        ReminderScheduler.scheduleReminders(app, RemindersModel(arrayOf(ReminderModel("08:00:00", "t", "", "m"))), null)
        ReminderScheduler.scheduleReminders(app, RemindersModel(arrayOf(ReminderModel("09:00:00", "t", "", "m"))), null)

        val alarm = alarms.single()
        assertEquals("09:00:00", shadowOf(alarm.operation).savedIntent.getStringExtra("time"))
        assertEquals(shadowOf(alarm.operation).requestCode.toString(), preferences.getString("reminders_id", ""))
        assertEquals("", preferences.getString("reminders_id_with_params", ""))
        assertEquals("", preferences.getString("reminders_with_params", ""))
    }
}
