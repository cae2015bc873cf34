package com.jalderel.ai.feature.create.mvagent.character

/**
 * An image format CharacterImageStager recognises from a file's leading bytes, with the file-name
 * suffix and content type a staged file of that format gets.
 */
enum class FastReferenceImageFormat(val suffix: String, val mimeType: String) {
    PNG(".png", "image/png"),
    JPEG(".jpg", "image/jpeg"),
    HEIC_HEIF(".heic", "image/heic"),
}
