package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * 在协程中处理用户选中的 URI，并返回处理结果。
 */
class UriImporter(
    private val fragment: MusicPickerFragment,
    private val uri: Uri
) {
    /**
     * Each importer handles the one uri it was built with.
     */
    suspend fun run(scope: CoroutineScope) = fragment.queryUploadFileInfo(uri)
}
