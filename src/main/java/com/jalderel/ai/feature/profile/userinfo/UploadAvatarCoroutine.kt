/*
 * Starts the upload on the activity's uploadService and suspends until the flow ends, handing each
 * progress value to an AvatarUploadCollector.
 */
package com.jalderel.ai.feature.profile.userinfo

import com.jalderel.ai.spec.upload.UploadRequest
import java.io.File

suspend fun AvatarCropActivity.uploadAvatar(req: UploadRequest, tempFile: File) {
    val service = uploadService
    val flow = service.upload(req)
    flow.collect(AvatarUploadCollector(this@uploadAvatar, tempFile))
}
