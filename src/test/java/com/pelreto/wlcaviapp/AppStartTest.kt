/*
 * Checks that logging through Timber, as the application sets it up, forwards both tags and
 * messages and throwables to the crash reporter. The test reads these back as log entries under
 * the FirebaseCrashlytics tag.
 */
package com.pelreto.wlcaviapp

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

class AppStartTest : AppTest() {

    @Test
    fun logLinesAndThrowablesReachTheCrashReporter() {
        assertTrue(app is BibleApp)
        Timber.tag("Start").i("ready")
        Timber.tag("Start").e(IllegalStateException("boom"), "failed")

        val reported = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        val lines = reported.map { it.msg }
        assertTrue(lines.contains("key tag=Start"))
        // Level 4 is Log.INFO, the priority that Timber's i() logs at.
        assertTrue(lines.contains("log 4 Start ready"))
        assertTrue(lines.any { it.startsWith("key message=failed") })
        assertTrue(reported.any { it.throwable?.message == "boom" })
    }
}
