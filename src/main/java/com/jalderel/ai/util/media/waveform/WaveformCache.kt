/*
 * Lays out an on-disk cache under the app cache directory, with a sources folder and a results
 * folder, and maps each key to one file name in each. WaveformCacheWriter calls ensureDirectories,
 * writes a .part temp file into the results folder and publishes it through moveFile. deleteEntry
 * removes a key's result file along with leftover .part files. A shared map of per-key lock
 * objects is exposed, and evict drops a key's entry from it.
 */
package com.jalderel.ai.util.media.waveform

import android.content.Context
import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap

internal class WaveformCache(context: Context) {
    private val root = File(
        context.cacheDir,
        "fast_audio_waveform/first-channel-rms-200-v1",
    )
    internal val sourceDir = File(root, "sources")
    internal val resultDir = File(root, "results")
    internal val locks = ConcurrentHashMap<String, Any>()

    internal fun ensureDirectories() {
        // mkdirs is only tried when the folder is missing, and only a false result from it raises
        // the error.
        if (!sourceDir.isDirectory && !sourceDir.mkdirs()) {
            throw AudioWaveformException(AudioWaveformErrorCode.CACHE_IO, "Unable to create audio waveform source cache")
        }
        if (!resultDir.isDirectory && !resultDir.mkdirs()) {
            throw AudioWaveformException(AudioWaveformErrorCode.CACHE_IO, "Unable to create audio waveform result cache")
        }
    }

    // Falls back to a plain replacing move where the file system cannot move atomically.
    internal fun moveFile(source: File, target: File) {
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } catch (_: AtomicMoveNotSupportedException) {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    internal fun evict(cacheKey: String) {
        // A remapping function that returns null removes the mapping atomically; when the key is
        // absent nothing happens.
        locks.computeIfPresent(cacheKey) { _, _ -> null }
    }

    fun deleteEntry(cacheKey: String) {
        resultFile(cacheKey).delete()
        // Temp files from the writer are named key-<random>.part, so this test catches leftovers
        // of interrupted writes. listFiles returns null for a missing or unreadable folder, and
        // then nothing is deleted.
        resultDir.listFiles()
            ?.filter { it.name.startsWith(cacheKey) && it.name.endsWith(".part") }
            ?.forEach(File::delete)
    }

    fun listAllFiles(): List<File> {
        // A missing or unreadable folder makes listFiles return null, so it contributes an empty
        // list.
        val sources = sourceDir.listFiles()?.toList() ?: emptyList()
        val results = resultDir.listFiles()?.toList() ?: emptyList()
        return sources + results
    }

    internal fun resultFile(cacheKey: String): File = File(resultDir, "$cacheKey.waveform")

    internal fun sourceFile(cacheKey: String): File = File(sourceDir, "$cacheKey.source")

    companion object {
        // ASCII "FWB1" at the start of every result file.
        const val RESULT_MAGIC: Int = 0x46574231
        // Written as the second int of every result file, right after the magic.
        const val RESULT_PAYLOAD_VERSION: Int = 1
    }
}
