/*
 * Builds JavaScript snippets for the WebView to evaluate. Each snippet creates a CustomEvent named
 * for what happened and dispatches it on window. Three of the builders wrap a single value under
 * detail, while pushClickedEvent takes its init object from convertNotificationToJson instead.
 */
package com.pelreto.wlcaviapp.ui.webview.javascript

import com.pelreto.wlcaviapp.notifications.convertNotificationToJson
import org.json.JSONObject

/**
 * The events the app dispatches on the page's window, each carrying its values in detail.
 */
private fun windowEvent(name: String, eventInit: String): String =
    "var evt = new CustomEvent('$name', $eventInit); window.dispatchEvent(evt);"

/**
 * JSONObject escapes the value, so quotes in it stay inside the string literal. A null value
 * becomes JSON null, giving {"detail":{"params":null}}.
 */
private fun detail(key: String, value: String?): String =
    JSONObject().put("detail", JSONObject().put(key, value ?: JSONObject.NULL)).toString()

fun pushClickedEvent(type: String, messageId: String): String =
    windowEvent("PushNotificationClicked", messageId.convertNotificationToJson(type))

fun reminderClickedEvent(params: String?): String =
    windowEvent("ReminderNotificationClicked", detail("params", params))

fun tokenRefreshEvent(token: String): String = windowEvent("TokenRefreshed", detail("token", token))

fun connectionChangeEvent(status: String): String =
    windowEvent("ConnectionChanged", detail("status", status))
