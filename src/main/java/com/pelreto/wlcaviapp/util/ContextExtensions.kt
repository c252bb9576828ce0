package com.pelreto.wlcaviapp.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager

private const val PREFERENCES_NAME = "com.pelreto.wlcaviapp.preferences"

/**
 * An intent for cls carrying each pair as a string extra.
 */
fun createIntent(context: Context, cls: Class<*>, vararg extras: Pair<String, String>): Intent =
    Intent(context, cls).apply {
        extras.forEach { (key, value) -> putExtra(key, value) }
    }

@JvmName("createIntentFrom")
fun Context.createIntent(cls: Class<*>, vararg extras: Pair<String, String>): Intent =
    createIntent(this, cls, *extras)

fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/**
 * The app's one preferences file.
 */
fun Context.getSharedPreferences(): SharedPreferences =
    getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

@JvmName("getSharedPreferencesOf")
fun getSharedPreferences(context: Context): SharedPreferences = context.getSharedPreferences()

/**
 * Committed at once, so a read right after sees the value. A Boolean is kept as a Boolean, any
 * other value as its string.
 */
fun SharedPreferences.put(key: String, value: Any) {
    val editor = edit()
    if (value is Boolean) {
        editor.putBoolean(key, value)
    } else {
        editor.putString(key, value.toString())
    }
    editor.commit()
}

@JvmName("putInto")
fun put(preferences: SharedPreferences, key: String, value: Any) = preferences.put(key, value)

/**
 * ReminderScheduler stores the ids with joinToString(), as "12, 507".
 */
fun Context.getReminderIdsList(): List<String> = getIdsList("reminders_id")

fun Context.getReminderWithParamsIdsList(): List<String> = getIdsList("reminders_id_with_params")

private fun Context.getIdsList(key: String): List<String> =
    (getSharedPreferences().getString(key, "") ?: "").split(",")
        .map { it.trim() }
        .filter { it.isNotEmpty() }

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableOn")
fun Context.isNetworkAvailable(): Boolean = isNetworkAvailable(this)
