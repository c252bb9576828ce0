/*
 * Drives MainActivity through Robolectric against the local portal that AppTest sets up. It covers
 * first starts online and offline, later starts, app links, connectivity and notification-status
 * events, web app version checks, back handling, link routing, and the file chooser and new-window
 * paths. Most checks read the WebView shadow's last loaded URL or last evaluated script, which is
 * what the page would load or receive.
 */
package com.pelreto.wlcaviapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import com.pelreto.wlcaviapp.ui.screens.external.ExternalLinksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWebView

/** A WebView with the handler its engine gives, whose focused link is a page's new window. */
@Implements(WebView::class)
class ShadowWebViewWithFocusedLink : ShadowWebView() {
    @Implementation
    protected fun getHandler() = Handler(Looper.getMainLooper())

    /**
     * Fills the message's data with a fixed url, as the engine would with the focused link. The
     * test expects MainActivity to load that url in place.
     */
    @Implementation
    protected fun requestFocusNodeHref(hrefMsg: Message?) {
        hrefMsg?.data?.putString("url", "https://portal.test/new-window")
    }
}

class MainScreenTest : AppTest() {

    @Test
    fun firstStartOnlineStoresTokenAndLoadsCurrentEnvironment() {
        val activity = launchMain().get()

        // The first start must leave a non-empty device_token and set first_start to false. The
        // default of true makes a missing key fail the check.
        assertTrue(preferences.getString("device_token", "")!!.isNotEmpty())
        assertFalse(preferences.getBoolean("first_start", true))
        assertEquals(PORTAL_URL, shadowOf(activity.webView()).lastLoadedUrl)
        println("Main screen loaded ${shadowOf(activity.webView()).lastLoadedUrl}")
    }

    @Test
    fun firstStartOfflineShowsDialogThatOpensSettingsAndTriesAgain() {
        // On a first start while offline, a dialog shows and nothing loads until Try again finds a
        // network.
        setOnline(false)
        val activity = launchMain().get()
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(activity.webView()).lastLoadedUrl)

        dialog.findViewById<Button>(R.id.openSettingsButton).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        setOnline(true)
        // Going online before the click lets Try again close the dialog and load the portal, and
        // idle runs whatever the click queued.
        dialog.findViewById<Button>(R.id.tryAgainButton).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(PORTAL_URL, shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun laterStartOfflineStillLoadsTheStoredEnvironment() {
        // With first_start false and a token already stored, being offline shows no dialog and the
        // app still loads current_env.
        put("first_start", false)
        put("device_token", "stored-token")
        setOnline(false)
        val activity = launchMain().get()

        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(PORTAL_URL, shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun appLinkIsLoadedOnStartAndOnNewIntent() {
        // The URI of an ACTION_VIEW intent is loaded instead of the environment URL, and newIntent
        // later does the same on the running activity.
        val controller = launchMain(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.test/page/1")))
        assertEquals("https://portal.test/page/1", shadowOf(controller.get().webView()).lastLoadedUrl)

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.test/page/2")))
        idle()
        assertEquals("https://portal.test/page/2", shadowOf(controller.get().webView()).lastLoadedUrl)
    }

    @Test
    fun connectionChangesReachThePage() {
        val activity = launchMain().get()
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() also proves that the activity registered exactly one network callback.
        val callback = shadowOf(connectivityManager).networkCallbacks.single()

        // onLost goes through NetworkAccessCallback and becomes a ConnectionChanged event with
        // status offline. idle runs any main-thread work the callback queued.
        callback.onLost(ShadowNetwork.newInstance(1))
        idle()
        assertEquals(
            "var evt = new CustomEvent('ConnectionChanged', {\"detail\":{\"status\":\"offline\"}}); window.dispatchEvent(evt);",
            activity.lastEvent()
        )
    }

    @Test
    fun notificationSettingChangedWhileAwayReachesThePage() {
        // A stored last_notification_status of false makes the launch report a
        // NotificationsStatusChanged event to the page.
        put("last_notification_status", false)
        val activity = launchMain().get()

        assertTrue(activity.lastEvent()!!.contains("'NotificationsStatusChanged'"))
    }

    @Test
    fun newWebAppVersionIsSavedAndClearsCacheAndReloads() {
        put("wep_app_version", "1")
        webAppVersion = "2"
        val activity = launchMain().get()
        // The version check runs off the main thread, so the test polls until clearCache has been
        // called. A stored version of 1 against the server's 2 should save 2, clear the cache and
        // reload.
        waitUntil { shadowOf(activity.webView()).wasClearCacheCalled() }

        assertEquals("2", preferences.getString("wep_app_version", ""))
        assertTrue(shadowOf(activity.webView()).wasClearCacheCalled())
        assertEquals(PORTAL_URL, shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun backStepsThroughHistoryExceptOnSignInPagesAndOfflineReadsTheCache() {
        val controller = launchMain()
        val activity = controller.get()
        val webView = shadowOf(activity.webView())
        // canGoBack stays true for the whole test, so only the current URL decides what back does.
        webView.setCanGoBack(true)

        activity.webView().loadUrl("$PORTAL_URL/home")
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        // On a sign-in URL, back finishes the activity even though history exists.
        activity.webView().loadUrl("$PORTAL_URL/sign-in")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // Going offline and then resuming should switch the cache mode so that pages come from the
        // cache first.
        setOnline(false)
        controller.pause().resume()
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webView().settings.cacheMode)
    }

    @Test
    fun linksOutsideTheEnvironmentOpenInTheAppBrowserAndOthersLoadInPlace() {
        val activity = launchMain().get()
        val client = shadowOf(activity.webView()).webViewClient
        // A minimal main-frame GET request with a gesture, which is all shouldOverrideUrlLoading
        // reads here.
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        // A URL under the environment returns false, so the WebView loads it and no activity
        // starts. Any other host returns true and opens ExternalLinksActivity.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView(), request("$PORTAL_URL/plans")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), request("https://news.test/a")))
        assertEquals(ExternalLinksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(shadows = [ShadowWebViewWithFocusedLink::class])
    fun profileImageIsPickedCompressedAndHandedToThePageAndNewWindowLoadsInPlace() {
        val activity = launchMain().get()
        val chromeClient = shadowOf(activity.webView()).webChromeClient
        var handed: Array<Uri>? = null
        // The callback records the URIs that the app hands back to the page's file input.
        chromeClient.onShowFileChooser(activity.webView(), { handed = it }, null)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)

        val photo = File(app.cacheDir, "photo.png")
        // The longer side of 2048 exceeds the 1024 limit, so the scale is 1024/2048 = 0.5, which
        // gives the 1024 by 512 image asserted below.
        photo.outputStream().use { Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        val uploaded = BitmapFactory.decodeFile(handed!!.single().path)
        assertEquals(1024, uploaded.width)
        assertEquals(512, uploaded.height)

        // Under the focused-link shadow, onCreateWindow returns true and loads the link in the
        // same WebView rather than opening a new window.
        assertTrue(chromeClient.onCreateWindow(activity.webView(), false, true, null))
        assertEquals("https://portal.test/new-window", shadowOf(activity.webView()).lastLoadedUrl)
    }
}
