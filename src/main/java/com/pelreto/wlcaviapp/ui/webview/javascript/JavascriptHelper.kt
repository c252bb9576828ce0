/*
 * Forwards calls from the page's JavaScript to a JavascriptListener. Methods that return something
 * (the reminder state and params, the latest push, the device token and whether notifications are
 * allowed) call the listener directly on the bridge thread. Those listener methods must therefore
 * work off the main thread. Methods that only act are posted to the main looper and return to the
 * page at once, and posts from one thread run in the order they were made.
 */
package com.pelreto.wlcaviapp.ui.webview.javascript

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * Added to the WebView as "android". The page calls in on its own thread, so calls that touch
 * views or start activities are posted to the main thread; the others answer at once.
 */
class JavascriptHelper(private val listener: JavascriptListener) {
    /**
     * This handler is bound to the main looper, so posted calls run where views can be changed and
     * activities started.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onMainThread(call: () -> Unit) {
        mainHandler.post(call)
    }

    @JavascriptInterface
    fun handleLatestClickedReminder(): Boolean = listener.handleLatestClickedReminder()

    @JavascriptInterface
    fun handleLatestClickedReminderParams(): String? = listener.handleLatestClickedReminderParams()

    @JavascriptInterface
    fun handleLatestClickPushNotification(): String = listener.handleLatestClickPushNotification()

    /**
     * The page calls handleHardRest by that name, and it reaches the listener's handleHardReset.
     */
    @JavascriptInterface
    fun handleHardRest() = onMainThread { listener.handleHardReset() }

    @JavascriptInterface
    fun handleExternalLink(url: String) = onMainThread { listener.handleExternalLink(url) }

    @JavascriptInterface
    fun handleBrowserlLink(url: String) = onMainThread { listener.handleBrowserLink(url) }

    @JavascriptInterface
    fun handleReminders(reminders: String) = onMainThread { listener.handleReminders(reminders) }

    @JavascriptInterface
    fun handleRemindersWithParams(reminders: String) =
        onMainThread { listener.handleRemindersWithParams(reminders) }

    @JavascriptInterface
    fun handleCalendarEvent(eventJson: String) = onMainThread { listener.handleCalendarEvent(eventJson) }

    @JavascriptInterface
    fun handleLinkShare(link: String) = onMainThread { listener.handleLinkShare(link) }

    @JavascriptInterface
    fun handleUserStatusUpdate(status: String) = onMainThread { listener.handleUserStatusUpdate(status) }

    @JavascriptInterface
    fun handleGetDeviceToken(): String = listener.handleGetDeviceToken()

    @JavascriptInterface
    fun handleIsNotificationsAllowed(): Boolean = listener.handleIsNotificationsAllowed()

    @JavascriptInterface
    fun handleTurnOnNotifications() = onMainThread { listener.handleTurnOnNotifications() }

    @JavascriptInterface
    fun handleOpenLocation(address: String) = onMainThread { listener.handleOpenLocation(address) }
}
