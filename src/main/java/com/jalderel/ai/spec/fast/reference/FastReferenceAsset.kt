package com.jalderel.ai.spec.fast.reference

/** Reference asset; custom upload unless stated otherwise. */
data class FastReferenceAsset(
    val id: Long,
    val name: String,
    val imgUrl: String,
    val previewUrl: String,
    val isCustomUpload: Boolean = true,
)
