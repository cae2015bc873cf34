/*
 * Groups a file path, file key and content type for upload.
 */
package com.jalderel.ai.spec.upload

data class UploadRequest(val filePath: String, val fileKey: String, val contentType: String)
