/*
 * Routes WebView callbacks by the handling mode. In mode 0 it cancels any navigation whose URL
 * fails FastEditorSupport's origin check, and other modes keep the default loading behavior. In
 * every mode the host's progress view is shown when a page starts and hidden when it finishes.
 */
package com.jalderel.ai.feature.create.fast.editor

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.webview.AppWebViewActivity
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * WebView client for the editor and WebView hosts.
 * Handling 0 serves [FastEditorWebViewActivity]; any other value serves [AppWebViewActivity].
 */
@Suppress("DEPRECATION")
class EditorWebViewClient(
    val host: AdaptiveBaseActivity,
    val handling: Int,
) : WebViewClient() {

    /**
     * Both overloads are overridden so WebView versions that call only the String form get the
     * same check.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean = when (handling) {
        0 -> extracted(request.url.toString())
        else -> super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String,
    ): Boolean = when (handling) {
        0 -> extracted(url)
        else -> super.shouldOverrideUrlLoading(view, url)
    }

    // Blocks navigation to anything outside the editor's allowed origins.
    private fun extracted(rawUrl: String?): Boolean {
        // A URL that does not parse as http or https gives null, so it counts as disallowed, the
        // method returns true and the load is cancelled.
        val url = rawUrl?.trim()?.toHttpUrlOrNull()
        val allowed = if (url != null) with(FastEditorSupport) { url.isAllowedOrigin() } else false
        return !allowed
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (handling) {
            // The cast requires the host type to match the mode; a mismatched host throws
            // ClassCastException.
            0 -> (host as FastEditorWebViewActivity).progress.isVisible = true
            else -> (host as AppWebViewActivity).progress.isVisible = true
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (handling) {
            0 -> {
                (host as FastEditorWebViewActivity).progress.isVisible = false
            }
            else -> (host as AppWebViewActivity).progress.isVisible = false
        }
    }
}
