/*
 * Drives each call that a web page can make on the app's bridge and checks its visible effect:
 * alarms set, activities started, preferences written, cookies, dialogs and toasts. Each test
 * reaches the bridge through page() on the launched MainActivity and mostly goes through
 * startedByPage, which runs the call, lets queued work finish and hands back the activity the call
 * started. Some calls return their answer directly and are asserted without that helper. Push and
 * reminder taps are simulated by launching or re-delivering MainActivity with "push" extras before
 * asking the page-facing getters.
 */
package com.pelreto.wlcaviapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.provider.CalendarContract
import android.provider.Settings
import android.webkit.CookieManager
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.installations.FirebaseInstallations
import com.pelreto.wlcaviapp.configuration.Environment
import com.pelreto.wlcaviapp.notifications.ReminderReceiver
import com.pelreto.wlcaviapp.ui.screens.external.ExternalLinksActivity
import com.pelreto.wlcaviapp.ui.screens.main.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The page's calls, made on the "android" object that the app added to its WebView.
 */
class PageBridgeTest : AppTest() {
    /**
     * Lazy, so MainActivity is launched only when a test first touches it; JUnit builds a fresh
     * test instance per method, so each test gets its own launch.
     */
    private val controller by lazy { launchMain() }
    private val activity: MainActivity get() = controller.get()

    /**
     * Runs the page call on the activity, calls idle() so posted work completes, then pops the
     * next started activity from Robolectric's queue; null means the call started nothing.
     */
    private fun startedByPage(call: MainActivity.() -> Unit): Intent? {
        activity.call()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun dailyRemindersSetOneExactAlarmEachAndBadTimeShowsToast() {
        startedByPage {
            page().handleReminders("""{"reminders":[{"time":"06:30:00","title":"Read","subtitle":"","message":"Day 1"},{"time":"21:15:30","title":"Pray","subtitle":"","message":"Now"}]}""")
        }
        // Formats each alarm's trigger as a local clock time and sorts them, so the check ignores
        // whether a time fell today or tomorrow.
        val times = alarms.map { SimpleDateFormat("HH:mm:ss").format(Date(it.triggerAtMs)) }.sorted()
        assertEquals(listOf("06:30:00", "21:15:30"), times)
        // Each trigger must be within the coming day: at 22:00, the 06:30 reminder must land
        // tomorrow, 8.5 hours ahead, not this morning; the 1000 ms slack covers the time spent in
        // the test.
        assertTrue(alarms.all { it.triggerAtMs > System.currentTimeMillis() - 1000 && it.triggerAtMs <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY })
        // The pending intents' request codes must equal the set saved under "reminders_id", which
        // is written as numbers joined by ", ".
        assertEquals(alarms.map { shadowOf(it.operation).requestCode }.toSet(), preferences.getString("reminders_id", "")!!.split(", ").map { it.toInt() }.toSet())
        assertTrue(preferences.getString("reminders", "")!!.contains("Day 1"))
        assertTrue(alarms.all { shadowOf(it.operation).savedIntent.component!!.className == ReminderReceiver::class.java.name })

        // 150 reminders share one time, yet the test expects 150 separate alarms, not 152 counting
        // the two set above.
        val many = (1..150).joinToString(",") { """{"time":"07:00:00","title":"t","subtitle":"","message":"$it"}""" }
        startedByPage { page().handleReminders("""{"reminders":[$many]}""") }
        assertEquals(150, alarms.size)

        // A time without seconds is expected to fail reminder setup and surface the failure toast
        // rather than throw.
        startedByPage { page().handleReminders("""{"reminders":[{"time":"18:30","title":"t","subtitle":"","message":"m"}]}""") }
        assertEquals(app.getString(R.string.failed_during_reminder_setup_text), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun datedRemindersWithParamsSetAnAlarmAtTheirDate() {
        startedByPage {
            page().handleRemindersWithParams("""{"reminders":[{"date":"12/31/2030 10:15","title":"Plan","subtitle":"s","message":"m","params":"{\"plan\":3}"}]}""")
        }
        val alarm = alarms.single()
        // The date is read as MM/dd/yyyy HH:mm in the default time zone, and the alarm must fire
        // at exactly that instant.
        assertEquals(SimpleDateFormat("MM/dd/yyyy HH:mm").parse("12/31/2030 10:15")!!.time, alarm.triggerAtMs)
        assertEquals("{\"plan\":3}", shadowOf(alarm.operation).savedIntent.getStringExtra("params"))
        // With a single reminder the stored id list is just one request code, with no separator.
        assertEquals(shadowOf(alarm.operation).requestCode.toString(), preferences.getString("reminders_id_with_params", ""))
        assertTrue(preferences.getString("reminders_with_params", "")!!.contains("Plan"))
    }

    @Test
    fun calendarEventOpensTheCalendarInsertAndBadJsonDoesNothing() {
        val intent = startedByPage {
            page().handleCalendarEvent("""{"event":{"name":"Choir","description":"<b>Sing</b>","location_name":"Hall","location_address":"1 Main St","url":"","contact_name":"A","contact_email":"a@choir.test","contact_phone":"","start":"2030-01-02 10:00","end":"2030-01-02 11:30","duration":"90","recurrence":{"rule_ical":"FREQ=WEEKLY","exception_dates":[]}}}""")
        }!!
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(format.parse("2030-01-02 10:00")!!.time, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(format.parse("2030-01-02 11:30")!!.time, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("Choir", intent.getStringExtra(CalendarContract.Events.TITLE))
        // The HTML description must arrive as a CharSequence whose plain text is "Sing", with the
        // tags gone.
        assertEquals("Sing", intent.getCharSequenceExtra(CalendarContract.Events.DESCRIPTION).toString())
        assertEquals("FREQ=WEEKLY", intent.getStringExtra(CalendarContract.Events.RRULE))
        assertEquals("a@choir.test", intent.getStringExtra(Intent.EXTRA_EMAIL))
        assertEquals("1 Main St", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))

        // Malformed event JSON must start no activity.
        assertNull(startedByPage { page().handleCalendarEvent("{not json") })
    }

    @Test
    fun linkShareOpensAChooserWithTheLink() {
        val chooser = startedByPage { page().handleLinkShare("https://portal.test/verse") }!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://portal.test/verse", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun userLoggedInAllowsPushAndLoggedOutClearsSessionAndInstallation() {
        startedByPage { page().handleUserStatusUpdate("loggedIn") }
        assertTrue(preferences.getBoolean("push_notifications_allowed", false))

        // The id is read before logout so the comparison below shows logout deleted the
        // installation; the installations class makes a new id after delete().
        val installation = FirebaseInstallations.getInstance().id.result
        startedByPage { page().handleUserStatusUpdate("loggedOut") }
        assertFalse(preferences.getBoolean("push_notifications_allowed", true))
        // Logout must overwrite the session cookie with an empty quoted value.
        assertEquals("connect.sid=''", CookieManager.getInstance().getCookie("*.webapp.example"))
        assertNotEquals(installation, FirebaseInstallations.getInstance().id.result)
    }

    @Test
    fun externalLinksOpenInAppOrByScheme() {
        val inApp = startedByPage { page().handleExternalLink("https://news.test/a") }!!
        assertEquals(ExternalLinksActivity::class.java.name, inApp.component!!.className)
        assertEquals("https://news.test/a", inApp.getStringExtra("external_link"))

        val other = startedByPage { page().handleExternalLink("mailto:info@news.test") }!!
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals("mailto:info@news.test", other.dataString)
    }

    @Test
    fun externalLinkRightAfterPushTapLoadsInTheMainWebView() {
        // Re-delivers MainActivity as if a news push were tapped; the next external link must then
        // load in the main WebView instead of starting an activity.
        controller.newIntent(Intent().putExtra("push", "push_notification").putExtra("type", "news")
            .putExtra("message_id", """{"message_id":"7","deep_link":"","deep_link_type":""}"""))
        assertNull(startedByPage { page().handleExternalLink("https://news.test/b") })
        assertEquals("https://news.test/b", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun browserLinkOpensActionView() {
        val intent = startedByPage { page().handleBrowserlLink("https://bible.test/john/3") }!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://bible.test/john/3", intent.dataString)
    }

    @Test
    fun deviceTokenIsTheStoredOne() {
        // Called directly, since the token is a return value; it must match the one saved under
        // "device_token".
        val token = activity.page().handleGetDeviceToken()
        assertTrue(token.isNotEmpty())
        assertEquals(preferences.getString("device_token", null), token)
    }

    @Test
    fun notificationsAllowedIsTheSystemsAnswerAndTurnOnOpensChannelSettings() {
        assertTrue(activity.page().handleIsNotificationsAllowed())
        // Switches notifications off at the system level, so the bridge's answer must follow it.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertFalse(activity.page().handleIsNotificationsAllowed())

        val settings = startedByPage { page().handleTurnOnNotifications() }!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("push", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun openLocationStartsMapsAndWithoutMapsOnlyLogs() {
        val map = startedByPage { page().handleOpenLocation("1 Main St") }!!
        // The address is URL-encoded into a geo URI with a 0,0 centre, and the intent is pinned to
        // the Google Maps package.
        assertEquals("geo:0,0?q=1%20Main%20St", map.dataString)
        assertEquals("com.google.android.apps.maps", map.`package`)

        // Makes startActivity throw when nothing resolves the intent, so the null below shows the
        // bridge caught that and started nothing.
        shadowOf(app).checkActivities(true)
        assertNull(startedByPage { page().handleOpenLocation("2 Main St") })
    }

    @Test
    fun hardResetClearsCookiesAndStoresThePickedEnvironment() {
        // A cookie is set first so that hasCookies() turning false proves the reset cleared it.
        CookieManager.getInstance().setCookie(PORTAL_URL, "session=1")
        startedByPage { page().handleHardRest() }
        assertFalse(CookieManager.getInstance().hasCookies())

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView = dialog.listView
        // The picker dialog must offer one row per Environment value.
        assertEquals(Environment.values().size, list.adapter.count)
        // Taken offline before the pick; the test still expects the chosen environment saved and
        // loaded.
        setOnline(false)
        // Row 1 is expected to be STAGE, so the list order must follow Environment's declaration
        // order.
        shadowOf(list).performItemClick(1)
        idle()
        assertEquals(Environment.STAGE.env, preferences.getString("current_env", ""))
        assertEquals(Environment.STAGE.env, shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun lastTappedReminderAndPushAreKeptForThePage() {
        // Launches MainActivity as if a reminder notification carrying params were tapped; the
        // page must then see the tap and get those params back.
        val reminder = launchMain(Intent(app, MainActivity::class.java).putExtra("push", "reminders").putExtra("params", "{\"day\":2}")).get()
        assertTrue(reminder.page().handleLatestClickedReminder())
        assertEquals("{\"day\":2}", reminder.page().handleLatestClickedReminderParams())

        val push = launchMain(Intent(app, MainActivity::class.java).putExtra("push", "push_notification").putExtra("type", "news")
            .putExtra("message_id", """{"message_id":"7","deep_link":"/news/7","deep_link_type":"page"}""")).get()
        // The push's message_id JSON is embedded as a nested object, not a string, beside its type
        // under "detail".
        assertEquals(
            """{"detail":{"type":"news","messageId":{"message_id":"7","deep_link":"/news/7","deep_link_type":"page"}}}""",
            push.page().handleLatestClickPushNotification()
        )
    }

    /**
     * Always reads through the current activity, so it follows whichever instance controller
     * holds.
     */
    private fun webView() = activity.webView()
}
