/*
 * Reads the duration metadata of a staged audio file and returns it in seconds. It returns null
 * when the value is missing, is not numeric, or the retriever throws.
 */
package com.jalderel.ai.ui.widgets.music

import android.media.MediaMetadataRetriever
import java.io.File

class AudioDurationProbe(
    private val stagedFile: File,
) {
    fun probe(): Double? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(stagedFile.absolutePath)
            // The value is in milliseconds, so 185000 becomes 185.0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                ?.div(1_000.0)
        } catch (e: RuntimeException) {
            null
        } finally {
            // Runs on every path, including the null returns, so the retriever is always freed.
            retriever.release()
        }
    }
}
