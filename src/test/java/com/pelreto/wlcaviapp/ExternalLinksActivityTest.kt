/*
 * Launches ExternalLinksActivity with a link in its external_link extra. It checks that the link
 * loads, that the toolbar shows the app's title, and that the title, the logo and the navigation
 * button each finish the activity. It also checks that back steps through the WebView history
 * before closing.
 */
package com.pelreto.wlcaviapp

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pelreto.wlcaviapp.ui.screens.external.ExternalLinksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ExternalLinksActivityTest : AppTest() {
    private fun launch(): ExternalLinksActivity = Robolectric.buildActivity(
        ExternalLinksActivity::class.java,
        Intent(app, ExternalLinksActivity::class.java).putExtra("external_link", "https://news.test/a")
    ).setup().get()

    @Test
    fun showsTheLinkUnderTheAppsToolbarWhoseTitleLogoAndNavigationClose() {
        val activity = launch()
        assertEquals("https://news.test/a", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("PelreTo", activity.findViewById<TextView>(R.id.title).text.toString())
        assertNotNull(activity.supportActionBar)

        // Each closer acts on a freshly launched activity, so one click finishing the activity
        // can't hide another closer's failure.
        val closers = listOf<(ExternalLinksActivity) -> View>(
            { it.findViewById(R.id.title) },
            { it.findViewById(R.id.imgLogo) },
            { toolbarOf -> toolbarOf.findViewById<Toolbar>(R.id.toolbar).let { bar -> (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton } } }
        )
        closers.forEach { closer ->
            val closing = launch()
            closer(closing).performClick()
            assertTrue(closing.isFinishing)
        }
    }

    @Test
    fun backStepsThroughWebHistoryBeforeClosing() {
        val activity = launch()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The shadow's canGoBack value decides what back does: true means one goBack call and no
        // finish, and false means the activity finishes.
        webView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        webView.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
