/*
 * Copies a content Uri into a uniquely named cache file and builds an upload request from its
 * display name, MIME type and size. onStaged receives the request only after the copy succeeds and
 * the size check passes. Any failure deletes the partial file, cancellation is rethrown, and other
 * errors come back as a failed Result.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.text.Regex

class AttachmentStager(
  private val resolver: ContentResolver,
  private val cacheDir: File,
  private val onStaged: (FastChatAttachmentUploadRequest) -> Unit,
) {
  fun stageAttachment(uri: Uri): Result<FastChatAttachmentUploadRequest> {
    // The request id is independent of the random UUID used in the file name.
    val id = UUID.randomUUID().toString()
    return runCatching {
      var name = "attachment"
      var sizeHintBytes: Long? = null
      resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
        ?.use { cursor ->
          if (cursor.moveToFirst()) {
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (nameIndex >= 0) {
              name = cursor.getString(nameIndex).orEmpty().ifBlank { "attachment" }
            }
            if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
              sizeHintBytes = cursor.getLong(sizeIndex)
            }
          }
        }
      val mime = resolver.getType(uri).orEmpty().ifBlank { "application/octet-stream" }
      // Characters outside letters, digits, dot, underscore and dash become underscores, so "my
      // photo.jpg" is stored as fast-chat-<uuid>-my_photo.jpg.
      val staged = File(cacheDir, "fast-chat-${UUID.randomUUID()}-${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}")
      try {
        resolver.openInputStream(uri)?.use { input ->
          staged.outputStream().use { output -> input.copyTo(output) }
        } ?: error("The selected file could not be opened")
        // The copied length wins; if it is zero, the provider's size hint is used, then 0, which
        // fails the check below.
        val sizeBytes = staged.length().takeIf { it > 0L } ?: sizeHintBytes ?: 0L
        // Accepts 1 to 104,857,600 bytes, so empty files are rejected as well.
        require(sizeBytes in 1L..104_857_600L) { "File must be 100 MB or smaller" }
        FastChatAttachmentUploadRequest(
          id,
          staged.absolutePath,
          name,
          mime,
          sizeBytes,
        ).also(onStaged)
      } catch (cause: CancellationException) {
        staged.delete()
        throw cause
      } catch (cause: Throwable) {
        staged.delete()
        throw cause
      }
    }.onFailure {
      // Cancellation propagates; other failures are returned as a failed Result.
      if (it is CancellationException) throw it
    }
  }
}
