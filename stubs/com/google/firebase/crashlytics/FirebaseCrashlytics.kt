// Stand-in for Firebase Crashlytics, Google's crash-reporting service, which can't be had here.
// It keeps what the app hands it (custom keys, log lines, exceptions) and writes each to the
// Android log, as the reporter does before it sends a report; nothing is sent anywhere.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val customKeys = mutableMapOf<String, String>()
    private val logLines = mutableListOf<String>()
    private val exceptions = mutableListOf<Throwable>()

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
        Log.d(TAG, "key $key=$value")
    }

    @Synchronized
    fun log(message: String) {
        logLines.add(message)
        Log.i(TAG, "log $message")
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
        Log.e(TAG, "non-fatal $customKeys", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
