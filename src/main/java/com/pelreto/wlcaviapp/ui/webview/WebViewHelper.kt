/*
 * Sets up a WebView and drives it: settings, clients, a JavaScript bridge, page loads and
 * JavaScript event delivery. setupWebView installs the clients, so it should run before any load.
 * Page start, finish and error callbacks are passed on to WebViewPageLoadingListener. A page's
 * file chooser request stores its callback in imageUploadCallback and opens the image picker, and
 * uploadProfileImage later answers and clears that callback. Most WebView calls are posted to the
 * view's thread, so callers can use them from any thread.
 */
package com.pelreto.wlcaviapp.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import com.badoo.mobile.util.WeakHandler
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.model.Image
import com.pelreto.wlcaviapp.configuration.CURRENT_ENV_URL
import com.pelreto.wlcaviapp.ui.Router
import com.pelreto.wlcaviapp.ui.webview.javascript.connectionChangeEvent
import com.pelreto.wlcaviapp.ui.webview.javascript.JavascriptHelper
import com.pelreto.wlcaviapp.ui.webview.javascript.JavascriptListener
import com.pelreto.wlcaviapp.util.ImageUtil
import com.pelreto.wlcaviapp.util.getSharedPreferences
import com.pelreto.wlcaviapp.util.isNetworkAvailable
import com.pelreto.wlcaviapp.util.put

import java.io.File
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONObject

import timber.log.Timber

class WebViewHelper(
    val webView: WebView,
    val webViewPageLoadingListener: WebViewPageLoadingListener,
    private val javascriptListener: JavascriptListener,
    private val imagePickerLauncher: ImagePickerLauncher
) {
    /**
     * Bound to the main looper so the background version check can hand WebView work back to the
     * UI thread.
     */
    private val weakHandler: WeakHandler = WeakHandler(Looper.getMainLooper())
    /**
     * Set by onShowFileChooser and answered once by uploadProfileImage, then nulled so a later
     * image never reaches a stale callback.
     */
    var imageUploadCallback: ValueCallback<Array<Uri>>? = null

    fun updateNetworkConnectionStatus(status: String) {
        // Posting runs the script on the WebView's thread whatever thread calls this.
        webView.post {
            webView.evaluateJavascript(connectionChangeEvent(status), null)
        }
    }

    fun evaluateJavascriptEvent(event: String) {
        webView.post {
            webView.evaluateJavascript(event, null)
        }
    }

    @Suppress("DEPRECATION")
    fun forceCacheIfOffline(isNetworkAvailable: Boolean) {
        // Online, normal HTTP cache rules apply; offline, cached copies are used even if expired,
        // with the network only as fallback.
        webView.settings.cacheMode = when (isNetworkAvailable) {
            true -> WebSettings.LOAD_DEFAULT
            else -> WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
    }

    fun uploadProfileImage(context: Context, image: Image?) {
        // A null image becomes an empty path; an empty result from compression yields a null
        // answer, which the WebView treats as a cancelled chooser.
        val path = ImageUtil.compressImage(context, image?.let { File(image.path).absolutePath } ?: "")
        imageUploadCallback?.onReceiveValue(
            when {
                path.isNotEmpty() -> {
                    arrayOf(Uri.fromFile(File(path)))
                }
                else -> {
                    null
                }
            }
        )
        imageUploadCallback = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(context: Context) {
        CookieManager.getInstance().setAcceptCookie(true)
        webView.settings.apply {
            javaScriptEnabled = true
            // Needed for the page's new-window requests to reach onCreateWindow below.
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            databaseEnabled = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Page scripts reach JavascriptHelper as the global object "android".
        webView.addJavascriptInterface(JavascriptHelper(javascriptListener), "android")
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Cache mode is chosen from connectivity at setup only; later changes need another
        // forceCacheIfOffline call.
        forceCacheIfOffline(isNetworkAvailable(context))
        setWebViewClients(context)
    }

    private fun setWebViewClients(context: Context) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                return view?.let {
                    // requestFocusNodeHref fills this message's data with the focused link's
                    // "url", which is loaded in this same WebView instead of a new window; with no
                    // view or url it returns false and no window opens.
                    val handlerHref = view.handler.obtainMessage()
                    view.requestFocusNodeHref(handlerHref)
                    val url = handlerHref?.data?.getString("url")
                    url?.let {
                        webView.loadUrl(url)
                        true
                    }
                } ?: false
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                imageUploadCallback = filePathCallback
                // Returning true keeps filePathCallback pending until uploadProfileImage answers
                // it.
                imagePickerLauncher.launch(ImagePickerConfig(ImagePickerMode.SINGLE))
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Timber.d(consoleMessage.message())
                // Returning true marks the message as handled after it is logged through Timber.
                return true
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Called for failed subresource requests as well as the main page, so the listener
                // may see several failures per load.
                webViewPageLoadingListener.pageFailed()
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewPageLoadingListener.pageStarted()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewPageLoadingListener.pageLoaded()
                super.onPageFinished(view, url)
            }

            // Links outside the current environment are opened externally; the WebView loads the others
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val currentEnvUrl = request?.url.toString()
                val env = getSharedPreferences(context).getString("current_env", "")!!
                val isOutsideEnv = !currentEnvUrl.contains(env)
                if (isOutsideEnv) {
                    Router.startExternalLinksActivity(context, request?.url.toString())
                }
                return isOutsideEnv
            }
        }
    }

    fun resetWebCookies() {
        // Removal runs asynchronously with no callback; flush then writes the cookie store to
        // disk.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        // Also clears page storage such as localStorage and databases.
        WebStorage.getInstance().deleteAllData()
    }

    fun reloadPage(context: Context) {
        webView.post {
            webView.clearCache(true)
            // Blanking first drops the old page before the environment URL loads again.
            webView.loadUrl("about:blank")
            loadCurrentEnv(context)
        }
    }

    fun loadCurrentEnv(context: Context) {
        webView.post {
            // The check runs in the background, so the load below starts first; a version change
            // then clears the cache and loads the page again.
            clearCacheIfNeeded(context)
            webView.loadUrl(CURRENT_ENV_URL)
        }
    }

    fun loadCustomUrl(url: String) {
        webView.post {
            webView.loadUrl(url)
        }
    }

    // Clears the cache and reloads when the web app version on the server differs from the saved one
    private fun clearCacheIfNeeded(context: Context) {
        // No dispatcher is given, so the network read runs on Dispatchers.Default, off the main
        // thread.
        CoroutineScope(SupervisorJob()).launch {
            if (isNetworkAvailable(context)) {
                // The timestamp query makes each request URL unique, so a cached app.json is not
                // reused.
                val time = System.currentTimeMillis()
                try {
                    val appVersionJson = JSONObject(URL(CURRENT_ENV_URL + "/app.json?" + time).readText())
                    val versionCode = appVersionJson.get("version")
                    val lastSavedVersionCode = getSharedPreferences(context).getString("wep_app_version", "")!!
                    // An empty saved value means no version has been recorded yet, which is
                    // treated as a change.
                    if (lastSavedVersionCode.isEmpty() || lastSavedVersionCode != versionCode) {
                        getSharedPreferences(context).apply {
                            put("wep_app_version", versionCode)
                        }
                        // clearCache must run on the UI thread, so it goes through the main-looper
                        // handler.
                        weakHandler.post {
                            webView.clearCache(true)
                            webView.post {
                                webView.loadUrl(CURRENT_ENV_URL)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // A network, JSON or missing "version" failure is only logged, and the cache
                    // is left as it is.
                    Timber.e(ex, "VERSION FAILED")
                }
            }
        }
    }
}
