/*
 * Looks up the URI's MIME type through the fragment's content resolver, lowercased, or returns
 * null.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri

class ResolveMimeTypeJob(
    private val fragment: MusicPickerFragment,
    private val uri: Uri,
) {
    fun resolve(): String? =
        fragment.requireContext().contentResolver.getType(uri)?.lowercase()
}
