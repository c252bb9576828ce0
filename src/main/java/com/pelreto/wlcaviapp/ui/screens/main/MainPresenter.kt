/*
 * Drives the main screen's startup and login state. It resolves the stored environment into
 * CURRENT_ENV_URL and obtains a device token, first the Firebase installation id and then an FCM
 * token. It then tells the attached View to load the page, show the offline dialog or pass the
 * token to JavaScript. Shared preferences hold the state between calls, mainly device_token,
 * first_start, current_env and the push and notification flags. The private startup step is
 * reached only through loadCurrentEnvIfTokenAvailable, and clear() detaches the View so that later
 * async callbacks do nothing.
 */
package com.pelreto.wlcaviapp.ui.screens.main

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.pelreto.wlcaviapp.calendar.CalendarEventModel
import com.pelreto.wlcaviapp.configuration.CURRENT_ENV_URL
import com.pelreto.wlcaviapp.configuration.Environment
import com.pelreto.wlcaviapp.notifications.ReminderScheduler
import com.pelreto.wlcaviapp.notifications.RemindersModel
import com.pelreto.wlcaviapp.notifications.RemindersModelWithParams
import com.pelreto.wlcaviapp.util.getSharedPreferences
import com.pelreto.wlcaviapp.util.put
import timber.log.Timber

class MainPresenter(private var view: View?) {

    private val FIRST_START_KEY = "first_start"

    private val LOGGED_OUT = "loggedOut"
    private val LOGGED_IN = "loggedIn"

    interface View {
        fun loadDefaultPage()
        fun showNetworkOfflineDialog()
        fun showEnvPicker(environments: Array<Environment>, environmentsName: ArrayList<String>)
        fun evaluateJavascriptEvent(token: String)
    }

    /**
     * Being offline blocks startup only on first start; later starts go on offline. With a stored
     * token the page loads at once while a fresh FCM token is fetched in the background. With no
     * token, the installation id is fetched and stored as the token, and tokenRefreshed then
     * re-enters this flow to load the page.
     */
    private fun loadCurrentEnvIfNetworkAvailable(context: Context, isNetworkAvailable: Boolean) {
        if (!isNetworkAvailable) {
            val isFirstStart = getSharedPreferences(context).getBoolean(FIRST_START_KEY, true)
            if (isFirstStart) {
                view?.showNetworkOfflineDialog()
                return
            }
        }

        val previousDeviceToken = getSharedPreferences(context).getString("device_token", "")!!

        if (previousDeviceToken.isNotEmpty()) {
            // Clearing first_start before the FCM callback runs makes that callback's
            // tokenRefreshed skip re-entering startup, so the startup flow runs only once.
            put(getSharedPreferences(context), FIRST_START_KEY, false)

            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.d(
                        MainPresenter::class.java.name,
                        "Fetching FCM registration token failed",
                        task.exception)
                    return@addOnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result!!
                tokenRefreshed(context, token, isNetworkAvailable)
                Log.d(MainPresenter::class.java.name, "FCM token: $token")
            }

            view?.loadDefaultPage()
        } else {
            FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    tokenRefreshed(context, token, isNetworkAvailable)
                } else {
                    Log.d(MainPresenter::class.java.name, "Fetching installation id failed", task.exception)
                    view?.loadDefaultPage()
                }
            }
        }
    }

    /**
     * Stores the token and, on first start, re-runs environment loading, which now finds a token
     * and loads the page. For example, on first launch the installation id is stored here, the
     * re-entry clears first_start, and then the FCM token arrives here with first_start false. The
     * token reaches the page only after login has allowed push.
     */
    fun tokenRefreshed(context: Context, token: String, isNetworkAvailable: Boolean) {
        put(getSharedPreferences(context), "device_token", token)
        val isFirstStart = getSharedPreferences(context).getBoolean(FIRST_START_KEY, true)
        if (isFirstStart) {
            loadCurrentEnvIfTokenAvailable(context, isNetworkAvailable)
        }

        val isPushAllowed =
            getSharedPreferences(context)
                .getBoolean("push_notifications_allowed", false)
        if (isPushAllowed) {
            view?.evaluateJavascriptEvent(token)
        }
    }

    fun loadCurrentEnvIfTokenAvailable(context: Context, isNetworkAvailable: Boolean) {
        val envFromStorage =
            getSharedPreferences(context).getString("current_env", Environment.PROD.env)!!
        // Writing the value back stores the default PROD choice explicitly when nothing was saved.
        CURRENT_ENV_URL = envFromStorage
        put(getSharedPreferences(context), "current_env", CURRENT_ENV_URL)
        loadCurrentEnvIfNetworkAvailable(context, isNetworkAvailable)
    }

    /**
     * Any status other than the two known values changes nothing. Login flushes WebView cookies so
     * the session persists, and it enables push. Logout overwrites the session cookie, deletes the
     * Firebase installation asynchronously and disables push.
     */
    fun handleUserStatusUpdate(context: Context, status: String) {
        if (status == LOGGED_IN) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.flush()

            put(getSharedPreferences(context), "push_notifications_allowed", true)
        } else if (status == LOGGED_OUT) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie("*.webapp.example", "connect.sid=''")
            cookieManager.flush()
            FirebaseInstallations.getInstance().delete().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Timber.d("Installation deleted")
                } else {
                    Timber.e("Unable to delete Installation")
                }
            }
            put(
                getSharedPreferences(context),
                "push_notifications_allowed",
                false)
        }
    }

    /**
     * The default of true means a first check counts as changed only if notifications are now
     * disabled. pause() stores the value this compares against.
     */
    fun checkNotificationStatusChanged(context: Context): Boolean {
        val lastNotificationsState =
            getSharedPreferences(context).getBoolean("last_notification_status", true)
        return lastNotificationsState !=
            NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun chooseNewEnv() {
        val environments = Environment.values()
        // Labels are built in the same order as the array, so a picked index maps straight back to
        // an Environment.
        val environmentNames = environments.map { "${it.name} (${it.env})" }
        view?.showEnvPicker(environments, ArrayList(environmentNames))
    }

    /**
     * Only stores the choice and sets the URL; nothing is reloaded here.
     */
    fun setupNewEnv(context: Context, environment: Environment) {
        put(getSharedPreferences(context), "current_env", environment.env)
        CURRENT_ENV_URL = environment.env
    }

    /**
     * Gson parse errors are not caught here, so malformed JSON throws instead of reaching
     * errorHandler.
     */
    fun handleReminders(context: Context, reminders: String, errorHandler: (() -> Unit)?) {
        ReminderScheduler.scheduleReminders(
            context, Gson().fromJson(reminders, RemindersModel::class.java), errorHandler)
    }

    fun handleRemindersWithParams(context: Context, reminders: String, errorHandler: (() -> Unit)?) {
        ReminderScheduler.scheduleRemindersWithParams(
            context,
            Gson().fromJson(reminders, RemindersModelWithParams::class.java),
            errorHandler)
    }

    /**
     * Any parse failure returns null instead of throwing.
     */
    fun parseCalendarEventModel(eventJson: String): CalendarEventModel? {
        return try {
            Gson().fromJson(eventJson, CalendarEventModel::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun pause(context: Context) {
        put(
            getSharedPreferences(context),
            "last_notification_status",
            NotificationManagerCompat.from(context).areNotificationsEnabled())
    }

    /**
     * After this, every view?. call from a pending Firebase callback does nothing.
     */
    fun clear() {
        view = null
    }

    /**
     * Returns an empty string when no token has been stored yet.
     */
    fun handleGetDeviceToken(context: Context): String {
        return getSharedPreferences(context).getString("device_token", "")!!
    }
}
