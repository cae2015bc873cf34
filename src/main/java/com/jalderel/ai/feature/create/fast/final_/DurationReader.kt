/*
 * Reads a local file's duration from its container metadata with Android's MediaMetadataRetriever,
 * returning seconds, or null when it cannot be read.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.media.MediaMetadataRetriever

import java.io.File

internal class DurationReader(private val file: File) {

    fun read(): Double? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            val durationMs = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
            // Metadata gives milliseconds as text, so 2500 becomes 2.5; missing, non-numeric, zero
            // or negative values all become null.
            durationMs?.toLongOrNull()
                ?.takeIf { it > 0L }
                ?.let { it / 1_000.0 }
        } catch (e: RuntimeException) {
            null
        } finally {
            // Wrapped so an exception from release cannot replace the returned duration.
            runCatching { retriever.release() }
        }
    }
}
