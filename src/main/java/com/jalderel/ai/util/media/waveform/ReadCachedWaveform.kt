/*
 * Loads a cached waveform result for a key and returns it only when the file's header matches the
 * expected format, the given source fingerprint and the analysis version. Any read or validation
 * failure deletes the file and yields null, while cancellation is rethrown. A successful read
 * refreshes the file's modification time, which pruneCacheFiles uses for both age and eviction
 * order.
 */
package com.jalderel.ai.util.media.waveform

import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun readCachedWaveform(
    cache: WaveformCache,
    cacheKey: String,
    sourceFingerprint: String,
): AudioWaveformResult? {
    currentCoroutineContext().ensureActive()
    val file = cache.resultFile(cacheKey)
    // A missing or empty file returns null without being deleted.
    if (!file.isFile || file.length() <= 0L) return null
    val input = try {
        DataInputStream(BufferedInputStream(FileInputStream(file)))
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (ignored: Exception) {
        file.delete()
        return null
    }
    return try {
        input.use { stream ->
            // Header: magic, format version, source fingerprint, analysis version.
            require(stream.readInt() == 0x46574231)
            require(stream.readInt() == 1)
            require(stream.readUTF() == sourceFingerprint)
            require(stream.readUTF() == "first-channel-rms-200-v1")
            val durationMs = stream.readLong()
            val sampleRate = stream.readInt()
            val channelCount = stream.readInt()
            val count = stream.readInt()
            // Exactly 200 floats must follow; a short file fails with an EOF error and is deleted
            // the same way.
            require(count == 200)
            val peaks = ArrayList<Float>(count).apply {
                repeat(count) { add(stream.readFloat()) }
            }
            currentCoroutineContext().ensureActive()
            AudioWaveformResult(
                sourceFingerprint,
                "first-channel-rms-200-v1",
                durationMs,
                sampleRate,
                channelCount,
                peaks,
                true,
            )
        }.also {
            try {
                file.setLastModified(System.currentTimeMillis())
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (ignored: Exception) {
                file.delete()
                return null
            }
        }
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (ignored: Exception) {
        file.delete()
        null
    }
}
