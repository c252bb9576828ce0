package com.pelreto.wlcaviapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {

    @Test
    fun firstStartOnlineStoresTokenAndLoadsCurrentEnvironment() {
        val activity = launchMain().get()

        assertTrue(preferences.getString("device_token", "")!!.isNotEmpty())
        assertFalse(preferences.getBoolean("first_start", true))
        assertEquals(PORTAL_URL, shadowOf(activity.webView()).lastLoadedUrl)
        println("Main screen loaded ${shadowOf(activity.webView()).lastLoadedUrl}")
    }
}
