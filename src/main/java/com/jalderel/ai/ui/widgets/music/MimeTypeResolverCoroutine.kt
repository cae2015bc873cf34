/*
 * Asks the fragment's content resolver for the URI's MIME type on the IO dispatcher and falls back
 * to "audio/mpeg" when it returns null; requireContext throws if the fragment is detached.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MimeTypeResolverCoroutine(private val fragment: MusicPickerFragment, private val uri: Uri) {
    suspend fun run(): String = withContext(Dispatchers.IO) {
        fragment.requireContext().contentResolver.getType(uri) ?: "audio/mpeg"
    }
}
