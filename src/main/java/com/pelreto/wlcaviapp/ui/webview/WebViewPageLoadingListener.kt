/*
 * Receives WebViewHelper's reports of page load start, finish and failure.
 */
package com.pelreto.wlcaviapp.ui.webview

interface WebViewPageLoadingListener {
    fun pageFailed()
    fun pageStarted()
    fun pageLoaded()
}
