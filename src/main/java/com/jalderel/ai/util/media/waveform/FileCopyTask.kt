/*
 * Copies a local file into the cache through AudioSourceCache.writeStreamToCache after checks. It
 * first confirms that the file exists, is a regular file and can be read. It then enforces a size
 * limit before it opens the file. Each failure becomes an AudioWaveformException with its own
 * error code.
 */
package com.jalderel.ai.util.media.waveform

import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import java.io.File
import java.io.IOException

internal class FileCopyTask(
    private val source: File,
    private val cache: AudioSourceCache,
    private val cacheKey: String,
    private val target: File,
) {
    suspend fun execute(): File {
        // Directories, missing files and unreadable files are rejected before the size check, so
        // length() is only read for an existing regular file.
        if (!source.isFile || !source.canRead()) {
            throw AudioWaveformException(
                AudioWaveformErrorCode.SOURCE_UNAVAILABLE,
                "Audio file is not readable",
            )
        }
        // 256 MiB
        if (source.length() > 268_435_456L) {
            // The comparison is strict, so a file of exactly 268,435,456 bytes passes and one more
            // byte is rejected.
            throw AudioWaveformException(
                AudioWaveformErrorCode.SOURCE_TOO_LARGE,
                "Audio source exceeds the local waveform limit",
            )
        }
        val stream = try {
            source.inputStream()
        } catch (exception: IOException) {
            throw AudioWaveformException(
                AudioWaveformErrorCode.SOURCE_UNAVAILABLE,
                "Audio file is not readable",
                exception,
            )
        }
        // The target file is returned whatever writeStreamToCache returns.
        return cache.writeStreamToCache(stream, cacheKey, target).let { target }
    }
}
