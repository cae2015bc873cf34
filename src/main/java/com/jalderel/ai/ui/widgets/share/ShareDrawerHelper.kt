package com.jalderel.ai.ui.widgets.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.util.share.MediaStoreVideoFinder
import com.jalderel.ai.util.share.VideoCacheDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.enqueueVideoDownload

/**
 * Carries out a target picked in [ShareDrawerFragment].
 */
object ShareDrawerHelper {

    /**
     * SAVE_TO_ALBUM downloads [videoUrl] to the gallery as "<displayNamePrefix><millis>.mp4".
     * Any other target opens the system share sheet with [title] and [shareUrl], attaching the
     * video: a copy already saved under [displayNamePrefix] when there is one, else [videoUrl]
     * downloaded into the share cache. The work runs in [scope], so it stops with the caller's
     * view.
     */
    fun share(
        scope: CoroutineScope,
        context: Context,
        target: ShareTarget,
        title: String,
        shareUrl: String,
        videoUrl: String?,
        displayNamePrefix: String?,
    ) {
        if (target == ShareTarget.SAVE_TO_ALBUM) {
            if (!videoUrl.isNullOrBlank()) {
                val fileName = (displayNamePrefix ?: "video_") + System.currentTimeMillis() + ".mp4"
                enqueueVideoDownload(context, videoUrl, fileName, destination = DownloadDestination.GALLERY)
            }
            return
        }
        scope.launch {
            val video: Uri? = withContext(Dispatchers.IO) {
                displayNamePrefix?.let { MediaStoreVideoFinder(context, it).find() }
                    ?: videoUrl?.let { VideoCacheDownloader(context, it).download() }
            }
            val send = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, if (title.isBlank()) shareUrl else "$title\n$shareUrl")
                if (video != null) {
                    type = "video/mp4"
                    putExtra(Intent.EXTRA_STREAM, video)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    type = "text/plain"
                }
            }
            val chooser = Intent.createChooser(send, title)
            if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        }
    }
}
