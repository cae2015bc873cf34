/*
 * Shows one http or https page, passed in the launching intent, inside a WebView with a top bar
 * and a progress view. onCreate reads the URL, title and JavaScript extras. It finishes at once
 * when the URL fails isHttpOrHttpsUrl. Otherwise it binds the views, wires back handling,
 * configures the WebView and starts the load. onPause and onResume forward to the WebView, and
 * onDestroy tears it down only if it was bound.
 */
package com.jalderel.ai.ui.widgets.webview

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.editor.EditorWebViewClient
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import java.util.Locale
import adaptive.AdaptiveLayoutConfig

class AppWebViewActivity : AdaptiveBaseActivity() {

    /**
     * Builds a new AdaptiveLayoutConfig on every read rather than keeping one.
     */
    override val insetsPolicy: AdaptiveLayoutConfig
        get() = AdaptiveLayoutConfig(true, 12)

    /**
     * These are assigned in onCreate only after the URL check passes; reading one before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var topBar: AppTopBar
    lateinit var webView: WebView
    lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_web_view)

        // A missing extra becomes an empty string, which fails the scheme check below and closes
        // the activity.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        val title = intent.getStringExtra(EXTRA_TITLE)
        val allowJavaScript = intent.getBooleanExtra(EXTRA_ALLOW_JAVASCRIPT, false)

        if (!url.isHttpOrHttpsUrl()) {
            finish()
            return
        }

        topBar = findViewById(R.id.webViewTopBar)
        webView = findViewById(R.id.webView)
        progress = findViewById(R.id.webViewProgress)

        // A null title and an empty title both show as an empty title.
        topBar.title = title?.takeIf { it.isNotEmpty() } ?: ""
        topBar.showBack = true
        // The top-bar back arrow closes the page at once, while system back first walks through
        // the WebView history.
        topBar.setOnBackClick { finish() }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back steps through page history first and finishes only when there is
                    // nothing left to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                }
            },
        )

        with(webView) {
            settings.apply {
                javaScriptEnabled = allowJavaScript
                // DOM storage follows the JavaScript flag, so both stay off unless the caller
                // passes true.
                domStorageEnabled = allowJavaScript
                // Pages cannot load file: or content: URLs.
                allowFileAccess = false
                allowContentAccess = false
                setSupportZoom(true)
                builtInZoomControls = true
                // Pinch zoom works, but the on-screen zoom buttons are hidden.
                displayZoomControls = false
                // Cached resources are used only while valid, and expired ones are fetched from
                // the network.
                cacheMode = WebSettings.LOAD_DEFAULT
            }
            setBackgroundColor(Color.TRANSPARENT)
            webChromeClient = WebChromeClient()
            webViewClient = EditorWebViewClient(this@AppWebViewActivity, 1)
        }
        progress.isVisible = true
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // onCreate may finish before the views are bound
        if (::webView.isInitialized) {
            // Loading is stopped and the view is detached from its parent before destroy, because
            // a WebView should be out of the view hierarchy when it is destroyed.
            webView.stopLoading()
            webView.webChromeClient = null
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_ALLOW_JAVASCRIPT = "extra_allow_js"

        // Accepts only http/https URLs whose host part is not blank.
        private fun String.isHttpOrHttpsUrl(): Boolean {
            if (isBlank()) return false
            val trimmed = trim()
            val schemeSeparator = trimmed.indexOf("://")
            // A separator at index 0 (nothing before "://") or a missing one (-1) rejects the
            // string.
            if (schemeSeparator <= 0) return false
            val scheme = trimmed.substring(0, schemeSeparator).lowercase(Locale.ROOT)
            val hostStart = schemeSeparator + 3
            // The host part ends at the first '/', '?' or '#' after the separator, or at the end
            // of the string, so it may include a port or user info, which are not checked.
            val hostEnd = trimmed
                .indexOfFirst(startIndex = hostStart, predicate = { it == '/' || it == '?' || it == '#' })
                .takeIf { it != -1 }
                ?: trimmed.length
            val host = trimmed.substring(hostStart, hostEnd)
            return (scheme == "http" || scheme == "https") && host.isNotBlank()
        }

        private inline fun String.indexOfFirst(
            startIndex: Int,
            predicate: (Char) -> Boolean,
        ): Int {
            // Scans forward from startIndex and returns -1 when nothing matches, including when
            // startIndex is at or past the end.
            for (index in startIndex until length) {
                if (predicate(this[index])) return index
            }
            return -1
        }
    }
}
