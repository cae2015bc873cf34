/*
 * Delegates the picked URI to the fragment's queryUploadFileInfo and returns its result.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri

class StageFileJob(
    private val fragment: MusicPickerFragment,
    private val uri: Uri,
) {
    fun run() =
        MusicPickerFragment.queryUploadFileInfo(fragment, uri)
}
