package com.jalderel.ai.feature.create.mv.generation.chat

import android.net.Uri
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stages each picked URI off the main thread and hands the request to the fast-agent chat; a failed staging shows a toast. */
@Suppress("BlockingMethodInNonBlockingContext")
internal class UploadAttachmentsCoroutine(
    private val uris: List<Uri>,
    private val fragment: ChatFragment,
    private val stager: AttachmentStager
) : suspend () -> Unit {
    override suspend fun invoke() {
        // URIs are staged one at a time in list order; one failure shows a toast but does not stop
        // the rest.
        uris.forEach { uri ->
            val request = withContext(Dispatchers.IO) { stager.stageAttachment(uri).getOrNull() }
            if (request != null) {
                fragment.fastViewModel.uploadAttachment(request)
            } else {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.music_upload_failed),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

}
