/*
 * Serializes one waveform result into the cache's results folder under its key. The whole payload
 * goes first to a uniquely named .part file, which is then moved over the final .waveform file.
 * Where the move is atomic, a reader sees either the old file or a complete new one. Cancellation
 * is checked before starting and again before publishing. On any failure the temp file is deleted;
 * cancellation is rethrown unchanged, and other exceptions become CACHE_IO errors.
 */
package com.jalderel.ai.util.media.waveform

import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class WaveformCacheWriter(
    private val cache: WaveformCache,
    private val cacheKey: String,
    private val result: AudioWaveformResult,
) {
    suspend fun write() {
        currentCoroutineContext().ensureActive()
        cache.ensureDirectories()
        val target = cache.resultFile(cacheKey)
        // createTempFile inserts a random part between prefix and suffix, so concurrent writers
        // for the same key never share a temp file.
        val temporary = File.createTempFile("$cacheKey-", ".part", cache.resultDir)
        try {
            DataOutputStream(BufferedOutputStream(FileOutputStream(temporary))).use { output ->
                output.writeInt(WaveformCache.RESULT_MAGIC)
                output.writeInt(WaveformCache.RESULT_PAYLOAD_VERSION)
                // writeUTF writes a two-byte length prefix and then modified UTF-8, which limits
                // each string to 65535 encoded bytes.
                output.writeUTF(result.sourceFingerprint)
                output.writeUTF(result.samplerVersion)
                output.writeLong(result.durationMs)
                output.writeInt(result.sampleRateHz)
                output.writeInt(result.channelCount)
                // The count comes before the floats so a reader knows how many 4-byte values
                // follow; for example, 3 amplitudes add 4 + 12 bytes.
                output.writeInt(result.amplitudes.size)
                result.amplitudes.forEach { output.writeFloat(it.toFloat()) }
            }
            currentCoroutineContext().ensureActive()
            cache.moveFile(temporary, target)
        } catch (exception: CancellationException) {
            temporary.delete()
            throw exception
        } catch (exception: Exception) {
            temporary.delete()
            throw AudioWaveformException(AudioWaveformErrorCode.CACHE_IO, "Unable to publish audio waveform cache", exception)
        }
    }
}
