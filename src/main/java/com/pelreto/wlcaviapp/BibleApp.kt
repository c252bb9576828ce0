/*
 * Configures logging at application start by planting two Timber trees: one tags each call with
 * method, line and thread and forwards it to Firebase Crashlytics, the other ignores every call.
 */
package com.pelreto.wlcaviapp

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class BibleApp : Application() {

    override fun onCreate() {
        super.onCreate()

        webview()
        stetho()
        timber()
    }

    private fun timber() {
        Timber.plant(object : Timber.DebugTree() {
            override fun createStackElementTag(element: StackTraceElement): String? {
                // Add the method name, line number and thread name to the tag
                return String.format(
                        "@@ %s.%s:%d thread[%s]",
                        super.createStackElementTag(element),
                        element.methodName,
                        element.lineNumber,
                        Thread.currentThread().name
                )
            }

            override fun log(
                    priority: Int,
                    tag: String?,
                    message: String,
                    t: Throwable?
            ) {
                var localMessage = message
                // Empty messages become an underscore before anything is sent to Crashlytics.
                if (message.isEmpty()) {
                    localMessage = "_"
                }

                // A null tag leaves the previous tag custom key in place.
                tag?.run {
                    FirebaseCrashlytics.getInstance().setCustomKey("tag", tag)
                }
                FirebaseCrashlytics.getInstance().setCustomKey("message", localMessage)

                // Without a throwable the call becomes a Crashlytics log line; with one, only the
                // exception is recorded, and the message reaches just the custom key.
                if (t == null) {
                    FirebaseCrashlytics.getInstance().log("$priority $tag $localMessage")
                } else {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        }, object : Timber.Tree() {
            override fun log(
                priority: Int,
                tag: String?,
                message: String,
                t: Throwable?
            ) {
                return
            }
        })
    }

    private fun stetho() {
    }

    private fun webview() {
    }
}
