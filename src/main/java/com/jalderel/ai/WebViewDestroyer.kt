package com.jalderel.ai

import android.webkit.WebView
import kotlinx.coroutines.delay

internal object WebViewDestroyer {
    suspend fun run(application: JalderelApplication) {
        // Waits 2000 ms first; cancellation during the delay skips the WebView.
        delay(2000)
        // Creates and immediately destroys a WebView; any failure is ignored.
        runCatching {
            WebView(application.applicationContext).destroy()
        }
    }
}
