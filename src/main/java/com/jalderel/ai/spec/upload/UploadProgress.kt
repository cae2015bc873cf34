/*
 * Upload state: an uploading progress value, a completed URL with optional musicId, or failure
 * text.
 */
package com.jalderel.ai.spec.upload

sealed class UploadProgress {
    data class Uploading(val progress: Int) : UploadProgress()
    data class Completed(val url: String, val musicId: Long? = null) : UploadProgress()
    data class Failed(val error: String) : UploadProgress()
}
