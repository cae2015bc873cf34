/*
 * Matches upload progress that has finished, whether it succeeded or failed.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.upload.UploadProgress

internal object UploadDoneCoroutine {
    operator fun invoke(it: UploadProgress): Boolean {
        return it is UploadProgress.Completed || it is UploadProgress.Failed
    }
}
