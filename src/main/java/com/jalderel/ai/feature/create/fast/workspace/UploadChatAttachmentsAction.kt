/*
 * Stages each URI in list order on the IO dispatcher. Each staged request is passed to the session
 * view model's uploadAttachment. A URI that stages to null shows a short upload-failed toast
 * instead.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.net.Uri
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UploadChatAttachmentsAction(
    private val uris: List<Uri>,
    private val fragment: FastWorkspaceHostFragment,
    private val stager: AttachmentStager,
) {
    suspend operator fun invoke() {
        // URIs are handled one at a time, and a failed one does not stop the rest from being
        // staged.
        uris.forEach { uri ->
            val request: FastChatAttachmentUploadRequest? = withContext(Dispatchers.IO) {
                StageUriContinuation(stager, uri).invoke(this)
            }
            if (request != null) {
                fragment.sessionViewModel.uploadAttachment(request)
            } else {
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.music_upload_failed,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
