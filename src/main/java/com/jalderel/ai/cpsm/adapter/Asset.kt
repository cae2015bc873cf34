package com.jalderel.ai.cpsm.adapter

/**
 * a fetched or cached asset.
 *
 * @param localPath absolute path to the local file.
 * @param sizeBytes local file size in bytes.
 */
data class Asset(
    val url: String,
    val localPath: String?,
    val sizeBytes: Long,
)
