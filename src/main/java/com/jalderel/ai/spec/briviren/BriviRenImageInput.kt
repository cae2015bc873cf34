package com.jalderel.ai.spec.briviren

/**
 * Zero defaults for byteCount, width and height always fail BriviRenImageRules.isValid.
 */
data class BriviRenImageInput(
    val localUri: String,
    val remoteUrl: String? = null,
    val mimeType: String? = null,
    val byteCount: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
)
