/*
 * Checks a picked audio URI step by step and, if it passes, hands the fragment a staged local
 * upload. It reads the name and size, announces the start to the fragment's store, and then
 * rejects unknown or oversized files, unsupported MIME types, failed staging, clips under 15
 * seconds and requests the upload rules refuse. Each rejection goes through reportUploadFailure,
 * which sends a FastUploadFailed intent, shows a toast and ends the run.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadMusicCoroutine(
    private val fragment: MusicPickerFragment,
    private val taskId: String,
    private val uri: Uri,
) {
    suspend operator fun invoke() {
        val (metadataSourceName, sizeBytes) = withContext(Dispatchers.IO) {
            UriImporter.readMetadata(fragment.requireContext(), uri)
        }
        // Sent before any check, so every later failure follows a start event for the same taskId.
        fragment.store.send(MusicPickerUserIntent.FastUploadStarted(taskId, metadataSourceName))

        // An unknown size is reported as retryable, while the size limit below is not.
        if (sizeBytes == null) {
            fragment.reportUploadFailure(
                taskId = taskId,
                messageRes = R.string.music_upload_size_unknown,
                reason = "size_unknown",
                isRetryable = true,
            )
            return
        }
        // 50 MiB upload limit
        if (sizeBytes > 52428800L) {
            fragment.reportUploadFailure(
                taskId = taskId,
                messageRes = R.string.music_upload_too_large,
                reason = "too_large",
                isRetryable = false,
            )
            return
        }

        val resolvedMimeType = withContext(Dispatchers.IO) {
            ResolveMimeTypeJob(fragment, uri).resolve()
        }
        if (resolvedMimeType == null || !FastMusicUploadRules.isSupportedContentType(resolvedMimeType)) {
            fragment.reportUploadFailure(
                taskId = taskId,
                messageRes = R.string.music_upload_unsupported_format,
                reason = "unsupported_format",
                isRetryable = false,
            )
            return
        }

        // A staged copy exists from here on, so each later rejection deletes it through
        // deleteStagedTask before reporting.
        val stagedFile = fragment.trimLazy.value.stageFile(uri, taskId, metadataSourceName)
        if (stagedFile.isFailure) {
            fragment.reportUploadFailure(
                taskId = taskId,
                messageRes = R.string.music_upload_failed,
                reason = "staging_failed",
                isRetryable = true,
            )
            return
        }

        // Cannot throw here, since the failure case has already returned above.
        val localFile = stagedFile.getOrThrow()
        // A null probe result is treated as too short and gets the same non-retryable reason.
        val durationSeconds = withContext(Dispatchers.IO) {
            AudioDurationProbe(localFile).probe()
        }
        // Tracks shorter than 15 seconds are rejected
        if (durationSeconds == null || durationSeconds < 15.0) {
            fragment.trimLazy.value.deleteStagedTask(localFile.absolutePath)
            fragment.reportUploadFailure(
                taskId = taskId,
                messageRes = R.string.music_upload_too_short,
                reason = "too_short",
                isRetryable = false,
            )
            return
        }

        // The size sent is the staged file's length, not the size read from the URI metadata.
        val request = FastMusicUploadRequest(
            taskId,
            localFile.absolutePath,
            metadataSourceName,
            resolvedMimeType,
            localFile.length(),
            durationSeconds,
        )
        val localInputError = FastMusicUploadRules.validate(request)
        if (localInputError != null) {
            fragment.trimLazy.value.deleteStagedTask(localFile.absolutePath)
            fragment.reportUploadFailure(
                taskId = taskId,
                messageRes = R.string.music_upload_failed,
                reason = "invalid_request",
                isRetryable = false,
            )
            return
        }

        // Reached only when every check has passed, and the staged file stays in place for the
        // upload.
        fragment.returnPendingUpload(LocalUploadSource(request))
    }

    companion object {
        private fun MusicPickerFragment.reportUploadFailure(
            taskId: String,
            @StringRes messageRes: Int,
            reason: String,
            isRetryable: Boolean
        ) {
            // The message is resolved once for the intent, while the toast takes the resource id
            // directly.
            val message = getString(messageRes)
            store.send(MusicPickerUserIntent.FastUploadFailed(taskId, reason, message, isRetryable))
            Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show()
        }
    }
}
