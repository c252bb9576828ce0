/*
 * Full-screen WebView that loads the URL from the "external_link" extra; the toolbar navigation,
 * title and logo all close the screen. onCreate configures the WebView before loading. onResume
 * and onPause forward lifecycle changes to it. Back first walks the page history and finishes the
 * activity only when no earlier page remains.
 */
package com.pelreto.wlcaviapp.ui.screens.external

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelreto.wlcaviapp.R
import com.pelreto.wlcaviapp.databinding.ExternalLinksLayoutBinding
import java.util.Locale

class ExternalLinksActivity: AppCompatActivity() {

    private lateinit var binding: ExternalLinksLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExternalLinksLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.findViewById<TextView>(R.id.title).setOnClickListener { finish() }
        supportActionBar?.title = null
        supportActionBar?.elevation = 5f
        setupWebView()
        // Loading comes after setupWebView, so the first page already has JavaScript, DOM storage
        // and cookies enabled.
        loadExternalUrl()
        // An app name of "pelreTo" is shown as "PelreTo". Any other name only gets its first
        // letter uppercased.
        binding.title.text = resources.getString(R.string.app_name).let {
            if (it == "pelreTo") return@let "PelreTo"
            else it.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(Locale.ROOT) else char.toString()
            }

        }
        binding.imgLogo.setOnClickListener { finish() }
    }
    private fun loadExternalUrl() {
        val url = intent.getStringExtra("external_link")
        // If the extra is missing, nothing is loaded and the WebView stays blank.
        url?.let { binding.webView.loadUrl(it) }
    }
    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }
    override fun onPause() {
        super.onPause()
        // Pausing the WebView along with the activity stops its background page processing while
        // the screen is hidden.
        binding.webView.onPause()
    }
    private fun setupWebView() {
        CookieManager.getInstance().setAcceptCookie(true)
        binding.webView.settings.apply {
            javaScriptEnabled = true
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            databaseEnabled = true
        }

        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Compatibility mode lets a secure page load some insecure resources, as the WebView
        // decides, instead of blocking them all.
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    private fun goBack(): Boolean {
        return when {
            binding.webView.canGoBack() -> {
                binding.webView.goBack()
                true
            }
            else -> false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // goBack returns true only after stepping back a page, so the system back action runs only
        // on the first page.
        if (!goBack()) super.onBackPressed()
    }
}
