/*
 * Builds and starts intents that leave the current screen: a calendar insert from an EventModel,
 * web links opened in ExternalLinksActivity or another app, the system Wi-Fi and notification
 * settings, a map search and a share chooser. The object holds no state, and each function takes a
 * Context and starts one activity. Only openLocationOnMap and shareLink catch failures; the other
 * functions pass a date parse error or an unresolvable intent on to the caller.
 */
package com.pelreto.wlcaviapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.provider.Settings
import android.text.Html
import android.webkit.URLUtil
import com.pelreto.wlcaviapp.calendar.EventModel
import com.pelreto.wlcaviapp.ui.screens.external.ExternalLinksActivity
import com.pelreto.wlcaviapp.util.createIntent
import com.pelreto.wlcaviapp.util.newTask
import java.text.ParseException
import java.text.SimpleDateFormat
import timber.log.Timber

object Router {
    // Activities
    @Throws(ParseException::class)
    fun startCalendarEventActivity(context: Context, eventModel: EventModel) {
        val intent = Intent(Intent.ACTION_INSERT).apply {
            type = "vnd.android.cursor.item/event"
            // fromHtml turns the HTML description into styled text, so tags are not shown as raw
            // markup in the calendar editor.
            val description = Html.fromHtml(eventModel.description, Html.FROM_HTML_MODE_LEGACY)
            // The pattern needs a four-digit year, then two-digit month, day, hour and minute,
            // separated as shown; other input makes parse throw ParseException. The time is read
            // in the device's default time zone, and .time gives epoch milliseconds.
            val start = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(eventModel.start)
            val end = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(eventModel.end)
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.time)
            putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.time)
            putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
            putExtra(CalendarContract.Events.TITLE, eventModel.name)
            putExtra(CalendarContract.Events.DESCRIPTION, description)
            putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
            putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE)
            // A null or blank rule, email or address is left out of the intent entirely rather
            // than sent as an empty value.
            if (!eventModel.recurrence.rule.isNullOrBlank()) {
                putExtra(CalendarContract.Events.RRULE, eventModel.recurrence.rule)
            }
            if (!eventModel.contactEmail.isNullOrBlank()) {
                putExtra(Intent.EXTRA_EMAIL, eventModel.contactEmail)
            }
            if (!eventModel.locationAddress.isNullOrBlank()) {
                putExtra(CalendarContract.Events.EVENT_LOCATION, eventModel.locationAddress)
            }
        }
        context.startActivity(intent)
    }
    fun startExternalLinksActivity(context: Context, url: String) {
        // Only http and https URLs open in the in-app WebView. Other schemes, such as mailto or
        // tel, go to whichever app handles ACTION_VIEW. The "external_link" key must match the key
        // ExternalLinksActivity reads.
        if (URLUtil.isNetworkUrl(url)) {
            val intent = context.createIntent(ExternalLinksActivity::class.java, "external_link" to url)
            context.startActivity(intent.newTask())
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
    fun startExternalBrowser(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    fun openWiFiSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }
    fun openNotificationSettings(context: Context) {
        // On API 26 and later, this opens this app's settings for the "push" notification channel.
        // Older versions fall back to the app details screen. FLAG_ACTIVITY_NEW_TASK lets a
        // non-activity Context start either screen.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, "com.pelreto.wlcaviapp")
                .putExtra(Settings.EXTRA_CHANNEL_ID, "push")
        } else {
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", "com.pelreto.wlcaviapp", null)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }
    fun openLocationOnMap(context: Context, address: String) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=${Uri.encode(address)}")
                ).setPackage("com.google.android.apps.maps")
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
    fun shareLink(context: Context, text: String, subject: String = "") {
        try {
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, text)
            }
            // A null title gives the system's default chooser heading, and the chooser appears
            // every time instead of reusing a remembered app.
            context.startActivity(Intent.createChooser(shareIntent, null))
        } catch (e : Exception) {
            Timber.e(e)
        }

    }
}
