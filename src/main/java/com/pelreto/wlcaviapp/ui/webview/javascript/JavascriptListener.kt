/*
 * Lists what the page can ask of the app, and JavascriptHelper forwards each bridge call to one of
 * these methods. The value-returning methods are called on the bridge thread, and the others on
 * the main thread.
 */
package com.pelreto.wlcaviapp.ui.webview.javascript

/**
 * What the page asks of the app through JavascriptHelper.
 */
interface JavascriptListener {
    fun handleLatestClickedReminder(): Boolean
    fun handleLatestClickedReminderParams(): String?
    fun handleLatestClickPushNotification(): String
    fun handleHardReset()
    fun handleExternalLink(url: String)
    fun handleBrowserLink(url: String)
    fun handleReminders(reminders: String)
    fun handleRemindersWithParams(reminders: String)
    fun handleCalendarEvent(eventJson: String)
    fun handleLinkShare(link: String)
    fun handleUserStatusUpdate(status: String)
    fun handleGetDeviceToken(): String
    fun handleIsNotificationsAllowed(): Boolean
    fun handleTurnOnNotifications()
    fun handleOpenLocation(address: String)
}
