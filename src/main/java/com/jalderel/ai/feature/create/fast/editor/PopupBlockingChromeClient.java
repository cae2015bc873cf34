/*
 * Refuses every request from page content to open a new window, because onCreateWindow always
 * returns false.
 */
package com.jalderel.ai.feature.create.fast.editor;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PopupBlockingChromeClient extends WebChromeClient {
    @Override
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        return false;
    }
}
