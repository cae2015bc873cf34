/*
 * Three download states: an integer progress, the finished file path, or error text.
 */
package com.jalderel.ai.spec.download

sealed class DownloadProgress {
    data class Downloading(val progress: Int) : DownloadProgress()
    data class Completed(val filePath: String) : DownloadProgress()
    data class Failed(val error: String) : DownloadProgress()
}
