/*
 * Describes one download, which adds a watermark and targets GALLERY unless overridden.
 */
package com.jalderel.ai.spec.download

data class DownloadRequest(
    val taskId: String,
    val url: String,
    val fileName: String,
    val addWatermark: Boolean = true,
    val destination: DownloadDestination = DownloadDestination.GALLERY
)
