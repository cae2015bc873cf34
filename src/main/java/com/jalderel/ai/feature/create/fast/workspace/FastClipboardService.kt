package com.jalderel.ai.feature.create.fast.workspace

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies the workspace's links to the system clipboard (a Koin single of the app module). */
class FastClipboardService(private val context: Context) {
    /** Only http(s) links are copied; false when the link is not one or there is no clipboard. */
    fun copyLink(label: String, url: String): Boolean {
        if (!url.startsWith("https://", ignoreCase = true) && !url.startsWith("http://", ignoreCase = true)) return false
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText(label, url))
        return true
    }
}
