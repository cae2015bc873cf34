/*
 * Looks up the newest non-empty video in shared media storage whose display name starts with a
 * prefix, and returns its content URI or null. The query matches the prefix with LIKE and sorts by
 * date added, newest first. The loop returns the first row with a positive size, and a
 * SecurityException from the query also gives null.
 */
package com.jalderel.ai.util.share

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

internal class MediaStoreVideoFinder(
    private val context: Context,
    private val displayNamePrefix: String,
) {

    suspend fun find(): Uri? {
        // A blank prefix would make the pattern a bare "%", which matches every video.
        if (displayNamePrefix.isBlank()) return null

        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
        )
        val selection = buildString {
            append("${MediaStore.Video.Media.DISPLAY_NAME} LIKE ?")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The IS_PENDING column exists only from Android 10, and it leaves out rows that
                // are still being written.
                append(" AND ${MediaStore.Video.Media.IS_PENDING} = 0")
            }
        }
        val args = arrayOf("$displayNamePrefix%")

        return try {
            context.contentResolver.query(collection, projection, selection, args, "${MediaStore.Video.Media.DATE_ADDED} DESC")
                ?.use { cursor ->
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                    val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                    while (cursor.moveToNext()) {
                        if (cursor.getLong(sizeColumn) > 0L) {
                            return ContentUris.withAppendedId(collection, cursor.getLong(idColumn))
                        }
                    }
                    null
                }
        } catch (e: SecurityException) {
            null
        }
    }
}
