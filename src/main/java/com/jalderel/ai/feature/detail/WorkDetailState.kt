/*
 * Immutable snapshot of the detail screen, covering the shown work, its detail, like status,
 * pending messages and download progress.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.spec.discover.MvDetail

data class WorkDetailState(
    val workId: String,
    val createType: String,
    val detail: MvDetail?,
    val isLoading: Boolean,
    val isLiked: Boolean,
    val likeCount: Int,
    val errorMessage: String?,
    val toastMessage: String?,
    val isDownloading: Boolean,
    val downloadProgress: Int
)
