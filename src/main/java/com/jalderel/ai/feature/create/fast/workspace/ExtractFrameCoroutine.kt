/*
 * Extracts one frame from a video URL as a bitmap and returns null if the retriever throws a
 * RuntimeException. Each call holds one of VideoThumbnailLoader's shared permits while it works.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build

internal suspend fun extractFrame(url: String): Bitmap? {
    // The permit is taken before the try, so the finally block releases only a permit that was
    // actually acquired.
    VideoThumbnailLoader.loadPermits.acquire()
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(url, emptyMap())
        val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            VideoFrameUtils.getVideoFrame(retriever)
        } else {
            // On older SDKs this takes the closest sync frame at time 0 and scales it to a fixed
            // 720x720, whatever the source's aspect ratio.
            retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.let { frameAtTime ->
                val scaled = Bitmap.createScaledBitmap(frameAtTime, 720, 720, true)
                // The source frame is no longer needed once a scaled copy exists
                if (scaled !== frameAtTime) {
                    frameAtTime.recycle()
                }
                scaled
            }
        }
        frame
    } catch (_: RuntimeException) {
        null
    } finally {
        // Runs on success and on failure, so a bad URL never keeps the retriever or a permit.
        retriever.release()
        VideoThumbnailLoader.loadPermits.release()
    }
}
