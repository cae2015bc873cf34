/*
 * Opens the stream behind a content URI and copies it into the cache through
 * AudioSourceCache.writeStreamToCache. Permission errors, I/O errors and a null stream all become
 * the same SOURCE_UNAVAILABLE error, so callers see one failure kind for an unreadable URI.
 */
package com.jalderel.ai.util.media.waveform

import android.net.Uri
import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import java.io.File
import java.io.IOException

internal class ContentUriCopyTask(
    private val cache: AudioSourceCache,
    private val uri: Uri,
    private val cacheKey: String,
    private val target: File,
) {
    suspend fun execute(): File {
        val stream = try {
            // ContentResolver.openInputStream can return null as well as throw, which is why the
            // elvis branch below is needed.
            cache.contentResolver.openInputStream(uri)
        } catch (exception: SecurityException) {
            throw AudioWaveformException(
                AudioWaveformErrorCode.SOURCE_UNAVAILABLE,
                "Audio content URI is not readable",
                exception,
            )
        } catch (exception: IOException) {
            throw AudioWaveformException(
                AudioWaveformErrorCode.SOURCE_UNAVAILABLE,
                "Audio content URI is not readable",
                exception,
            )
        } ?: throw AudioWaveformException(
            AudioWaveformErrorCode.SOURCE_UNAVAILABLE,
            "Audio content URI is not readable",
        )
        // The value returned by writeStreamToCache is discarded; the caller always gets the target
        // file that was passed in.
        return cache.writeStreamToCache(stream, cacheKey, target).let { target }
    }
}
