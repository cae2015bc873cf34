/*
 * Uploads one prompt attachment through the fragment's image uploader and reports the outcome to
 * the workspace store. The report is tagged with assetId so the store can tie it back to the
 * matching asset.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.BriviRenImage
import com.jalderel.ai.spec.briviren.BriviRenImageInput

class PromptAssetUploadJob(
    private val fragment: CreateHomeFragment,
    private val path: String,
    private val image: BriviRenImage?,
    private val assetId: String,
) {

    /**
     * A null image still uploads, with byte count, width and height set to zero and no MIME type.
     */
    suspend fun run() {
        // Uploads the prompt asset, then reports its remote URL or the failure to the workspace store.
        val upload = fragment.imageUploader.uploadImage(
            BriviRenImageInput(
                localUri = path,
                byteCount = image?.byteCount ?: 0L,
                mimeType = image?.mimeType,
                width = image?.width ?: 0,
                height = image?.height ?: 0,
            ),
            "agent/attachments",
        )
        // Only one of these two branches runs, because the Result is either a success or a
        // failure.
        upload.onSuccess { remoteUrl ->
            fragment.workspaceStore.send(
                CreateWorkspaceUserIntent.SetPromptAssetRemoteUrl(
                    id = assetId,
                    remoteUrl = remoteUrl,
                ),
            )
        }
        upload.onFailure {
            fragment.workspaceStore.send(CreateWorkspaceUserIntent.FailPromptAssetUpload(assetId))
        }
    }
}
