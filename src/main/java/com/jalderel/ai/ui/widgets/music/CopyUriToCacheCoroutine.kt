/*
 * Copies the content behind a URI into a new timestamp-named file in the app cache. It returns
 * that file, or null when the stream cannot be opened or the copy fails.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import java.io.File

class CopyUriToCacheCoroutine(
    private val fragment: MusicPickerFragment,
    private val uri: Uri,
) {
    suspend operator fun invoke(): File? {
        val context = fragment.requireContext()
        return runCatching {
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IllegalArgumentException("Cannot open URI: $uri")
            File(context.cacheDir, "cache_${System.currentTimeMillis()}").also { output ->
                try {
                    input.use { stream -> output.outputStream().use { stream.copyTo(it) } }
                } catch (e: Throwable) {
                    // Removes the partial file so that a failed copy leaves nothing behind in the
                    // cache.
                    output.delete()
                    throw e
                }
            }
        }.getOrNull()
    }
}
