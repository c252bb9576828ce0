/*
 * Base class for the Robolectric tests. Before each test it stores a local server's address under
 * current_env, so the app loads its portal from 127.0.0.1. Its helpers write preferences, read
 * scheduled alarms, run the main looper, poll for background work, switch connectivity, launch
 * MainActivity and read the WebView shadow. The server lives in the companion, so it starts once
 * per JVM and answers app.json with webAppVersion.
 */
package com.pelreto.wlcaviapp

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.webkit.WebView
import com.pelreto.wlcaviapp.ui.screens.main.MainActivity
import com.pelreto.wlcaviapp.ui.webview.javascript.JavascriptHelper
import com.pelreto.wlcaviapp.util.getSharedPreferences
import com.pelreto.wlcaviapp.util.put
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Shared set-up: the environment points at a local HTTP server standing in for the portal, which
 * serves a page and its app.json version.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val preferences get() = getSharedPreferences(app)

    @Before
    fun pointEnvironmentAtLocalServer() {
        // Every test therefore starts with current_env pointing at the server, which is the URL
        // MainActivity is expected to load.
        put("current_env", PORTAL_URL)
    }

    fun put(key: String, value: Any) = put(preferences, key, value)

    val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /**
     * Runs every message already queued on the main looper, such as the calls JavascriptHelper
     * posts.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits up to five seconds for work the app does on its own threads, running the main looper. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // Each pass sleeps first, to give other threads time, and then idles so that anything they
        // posted runs. On timeout the loop just ends, leaving the caller's own assertion to fail.
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    fun setOnline(online: Boolean) {
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes isNetworkAvailable report false.
        shadowOf(connectivityManager).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED
            ) else null
        )
    }

    fun launchMain(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    fun MainActivity.webView(): WebView = findViewById(R.id.mainWebView)

    /** The "android" object the app added to its WebView, as the page sees it. */
    fun MainActivity.page(): JavascriptHelper =
        shadowOf(webView()).getJavascriptInterface("android") as JavascriptHelper

    fun MainActivity.lastEvent(): String? = shadowOf(webView()).lastEvaluatedJavascript

    companion object {
        /**
         * Marked volatile because the server's handler thread reads this value while tests write
         * it.
         */
        @Volatile
        var webAppVersion = "1"
        /**
         * Port 0 lets the system choose a free port, which is read back into PORTAL_URL.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = if (exchange.requestURI.path.endsWith("app.json")) {
                    "{\"version\":\"$webAppVersion\"}"
                } else {
                    "<html><body>portal</body></html>"
                }.toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val PORTAL_URL = "http://127.0.0.1:${server.address.port}"
    }
}
