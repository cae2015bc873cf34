/*
 * Shows the fast editor page in a WebView only after the launch extras and the current session
 * pass validation, and finishes the activity on any failed check. onCreate restricts the WebView,
 * injects a session script that runs at document start on the allowed origins, and loads the built
 * editor URL. EditorWebViewClient in mode 0 then guards navigation and toggles progress, and the
 * lifecycle overrides pause, resume and tear down the WebView.
 */
package com.jalderel.ai.feature.create.fast.editor

import adaptive.AdaptiveLayoutConfig
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Locale

class FastEditorWebViewActivity : AdaptiveBaseActivity() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * lazy takes SessionServiceProvider as its initializer, run once on the first access to value
     * in onCreate.
     */
    private val sessionServiceLazy = lazy(SessionServiceProvider(this))
    /**
     * Assigned only after the request and session checks pass, so the lifecycle overrides guard
     * with isInitialized; progress is public for EditorWebViewClient.
     */
    lateinit var webView: WebView
    lateinit var progress: View
    private var isLoading = false

    override val insetsPolicy: AdaptiveLayoutConfig get() = AdaptiveLayoutConfig(true, 12)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_web_view)

        val request = readRequest(intent)
        // Checked here so a bad URL finishes quietly; buildEditorUrl checks again with require,
        // which would throw instead.
        if (request == null || !FastEditorSupport.isTrustedEditorUrl(request.baseUrl)) {
            finish()
            return
        }

        // A one-time snapshot: the injected script is built from this value, and later session
        // changes do not reach it.
        val session = sessionServiceLazy.value.currentSession.value
        val userId = session.user?.userId?.trim().orEmpty()
        // Example: a user id of " 42 " trims to "42" and passes, while "abc" or a blank id fails
        // and closes the screen.
        if (session.accessToken.isNullOrBlank() || userId.isBlank() || userId.toLongOrNull() == null) {
            finish()
            return
        }

        val topBar = findViewById<AppTopBar>(R.id.webViewTopBar)
        webView = findViewById(R.id.webView)
        progress = findViewById(R.id.webViewProgress)

        topBar.showBack = true
        topBar.title = ""
        topBar.setOnBackClick {
            if (isLoading) onBackPressedDispatcher.onBackPressed()
            else finish()
        }
        ViewCompat.setAccessibilityPaneTitle(webView, getString(R.string.final_video_edit))
        progress.contentDescription = getString(R.string.chat_loading_overlay_label)
        progress.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setSupportZoom(false)
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptCanOpenWindowsAutomatically = false
        }
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, false)
        }
        WebView.setWebContentsDebuggingEnabled(false)

        // An exception while building the script becomes null, which, like a WebView without
        // document-start script support, finishes the activity.
        val sessionScript = runCatching {
            FastEditorSupport.buildSessionScript(session)
        }.getOrNull()
        if (sessionScript == null ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
        ) {
            finish()
            return
        }

        // Runs the script before the page's own scripts in frames whose origin matches
        // allowedOrigins.
        WebViewCompat.addDocumentStartJavaScript(
            webView,
            sessionScript,
            FastEditorSupport.allowedOrigins,
        )
        webView.webChromeClient = PopupBlockingChromeClient()
        webView.webViewClient = EditorWebViewClient(this, 0)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isLoading) return
                    if (webView.canGoBack()) webView.goBack() else finish()
                }
            },
        )

        // Shown before the first load; EditorWebViewClient's page start and finish callbacks
        // manage it from here.
        progress.visibility = View.VISIBLE
        webView.loadUrl(
            buildEditorUrl(
                request.baseUrl,
                request.locale,
                request.threadId,
                request.flowIndex,
                request.sourceType,
                request.sourceAgent,
            )
        )
    }

    // Reads the editor launch extras; a missing or blank thread id yields no request.
    private fun readRequest(intent: Intent): FastEditorWebViewRequest? {
        val threadId = intent.getStringExtra("fast_editor_thread_id")
            ?.takeUnless { it.isBlank() }
            ?: return null
        val flowIndex = intent.getStringExtra("fast_editor_flow_index")
        val sourceType = intent.getStringExtra("fast_editor_source_type")
        val sourceAgent = intent.getStringExtra("fast_editor_source_agent")
        // A blank locale falls back to "en"; buildEditorUrl still checks it against
        // supportedLocales.
        val locale = intent.getStringExtra("fast_editor_locale").orEmpty().ifBlank { "en" }
        val baseUrl = intent.getStringExtra("fast_editor_base_url").orEmpty()
            .ifBlank { "https://app.example/" }
        return FastEditorWebViewRequest(threadId, flowIndex, sourceType, sourceAgent, locale, baseUrl)
    }

    // Builds "<base>/<locale>/edit?threadid=..." plus the optional non-blank source parameters.
    private fun buildEditorUrl(
        baseUrl: String,
        locale: String,
        threadId: String,
        flowIndex: String?,
        sourceType: String?,
        sourceAgent: String?,
    ): String {
        require(FastEditorSupport.isTrustedEditorUrl(baseUrl)) { "Editor base URL must be production HTTPS" }
        val trimmedThreadId = threadId.trim()
        require(trimmedThreadId.isNotEmpty()) { "threadId must not be blank" }
        // Throws if the trimmed base URL does not parse as http or https.
        val url = requireNotNull(baseUrl.trim().toHttpUrlOrNull())
        val builder = url.newBuilder()
        val normalizedLocale = locale.trim().lowercase(Locale.ROOT)
            .takeIf { FastEditorSupport.supportedLocales.contains(it) }
        // The base URL's path, query and fragment are replaced. Example: " FR " becomes "fr" and
        // gives /fr/edit if supported, and an unsupported "xx" gives /en/edit.
        builder.encodedPath("/" + (normalizedLocale ?: "en") + "/edit")
            .query(null)
            .fragment(null)
            .addQueryParameter("threadid", trimmedThreadId)
        // Example: " 2 " adds flowIndex=2, and null or whitespace adds nothing.
        flowIndex?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.addQueryParameter("flowIndex", it) }
        sourceType?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.addQueryParameter("sourceType", it) }
        sourceAgent?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.addQueryParameter("sourceAgent", it) }
        return builder.build().toString()
    }

    override fun onPause() {
        // The guard is needed because onCreate can finish before webView is assigned.
        if (::webView.isInitialized) webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) webView.onResume()
    }

    override fun onDestroy() {
        // Clients are detached first so EditorWebViewClient, which casts the host, gets no further
        // callbacks; the cookies are then flushed and the view is destroyed.
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.webChromeClient = null
            webView.webViewClient = WebViewClient()
            (webView.parent as? ViewGroup)?.removeView(webView)
            CookieManager.getInstance().flush()
            webView.destroy()
        }
        super.onDestroy()
    }

}
