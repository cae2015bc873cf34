/*
 * Uploads an audio file chosen by URI. It stages the file on IO to learn its name and size, and
 * stops with a toast when the size is unknown or too large. It then resolves the MIME type, copies
 * the file to cache, tells the store about a placeholder entry, and collects upload progress
 * against that placeholder. Each failure returns before the store hears anything.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.spec.upload.UploadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

class UploadTrackCoroutine(private val fragment: MusicPickerFragment, private val uri: Uri) {
    suspend fun run() {
        val (displayName, sizeBytes) = withContext(Dispatchers.IO) {
            StageFileJob(fragment, uri).run()
        }
        if (sizeBytes == null) {
            Toast.makeText(
                fragment.requireContext(),
                R.string.music_upload_size_unknown,
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        // 52428800 is 50 × 1024 × 1024 bytes; a file of exactly that size is still accepted.
        if (sizeBytes > 52428800L) {
            Toast.makeText(
                fragment.requireContext(),
                R.string.music_upload_too_large,
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        val mimeType = withContext(Dispatchers.IO) {
            MimeTypeResolverCoroutine(fragment, uri).run()
        }
        val stagedFile = withContext(Dispatchers.IO) {
            CopyUriToCacheCoroutine(fragment, uri)()
        }
        if (stagedFile == null) {
            Toast.makeText(
                fragment.requireContext(),
                R.string.music_upload_failed,
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        val trackId = UUID.randomUUID().toString()
        // Takes the first 8 characters of a random UUID, giving an id such as
        // "uploading_3f2a9c1b". The same id goes to UploadProgressCollector so progress updates
        // reach the right placeholder.
        val placeholderId = trackId.take(8).let { idPrefix ->
            "uploading_$idPrefix"
        }
        fragment.store.send(MusicPickerUserIntent.UploadStarted(displayName, placeholderId))
        // Prefixing the current milliseconds keeps repeated uploads of the same display name at
        // distinct remote paths.
        val remotePath = "music/${System.currentTimeMillis()}_$displayName"
        fragment.musicRepositoryLazy.value
            .upload(
                UploadRequest(
                    stagedFile.absolutePath,
                    remotePath,
                    mimeType,
                ),
            )
            .collect(UploadProgressCollector(fragment, placeholderId))
    }

    companion object {
        @JvmStatic
        fun isSelectedTrack(fragment: MusicPickerFragment, resultId: String): Boolean {
            val selectedTrack = fragment.store.state.value.selectedTrack
            // True only when the ids match and the status is 0; a null selectedTrack yields false
            // because resultId is non-null.
            return selectedTrack?.track?.id == resultId && selectedTrack?.status == 0
        }
    }
}
