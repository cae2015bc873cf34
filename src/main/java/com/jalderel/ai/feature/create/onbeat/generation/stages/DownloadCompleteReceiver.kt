package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.jalderel.ai.R

/**
 * Registered by the post-production stage while it is resumed; tells the user when a system
 * download (the final video the stage enqueued) has finished.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        Toast.makeText(context, R.string.onbeat_download_complete, Toast.LENGTH_SHORT).show()
    }
}
