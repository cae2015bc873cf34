package com.jalderel.ai.ui.widgets.music

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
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

    companion object {
        /**
         * The display name (the last path segment when the provider gives none) and the size in
         * bytes, or null when the provider does not know it.
         */
        fun readMetadata(context: Context, uri: Uri): Pair<String, Long?> {
            var name: String? = null
            var size: Long? = null
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex)
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
                }
            }
            return (name ?: uri.lastPathSegment ?: "audio") to size
        }
    }
}
