/*
 * Uploads one picked image, built into a BriviRenImageInput and passed with the
 * "agent/photo-karaoke" argument, and reports the outcome to the fragment's workspace store. Each
 * outcome is tagged with the slot so the store can match it to the right photo. Because it is a
 * suspend operator, callers invoke it from a coroutine.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.BriviRenImage
import com.jalderel.ai.spec.briviren.BriviRenImageInput

/**
 * Uploads one photo-karaoke image and feeds the remote URL (or failure) back into the
 * create workspace store.
 */
internal class PhotoUploadContinuation(
    private val fragment: CreateHomeFragment,
    private val image: BriviRenImage,
    private val slot: Int,
) {
    suspend operator fun invoke() {
        val uploaded = fragment.imageUploader.uploadImage(
            BriviRenImageInput(
                localUri = image.uri,
                mimeType = image.mimeType,
                byteCount = image.byteCount,
                width = image.width,
                height = image.height,
            ),
            "agent/photo-karaoke",
        )
        // The success branch stores the remote URL for this slot. The failure branch marks the
        // same slot as failed and does not pass the error on.
        uploaded
            .onSuccess { remoteUrl ->
                fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoRemoteUrl(slot, remoteUrl))
            }
            .onFailure {
                fragment.workspaceStore.send(CreateWorkspaceUserIntent.FailPhotoUpload(slot))
            }
    }
}
