/*
 * Contract for downloads that stream progress as a Flow and are cancelled by taskId.
 */
package com.jalderel.ai.spec.download

import kotlinx.coroutines.flow.Flow

interface DownloadService {
    /** 下载并通过 Flow 推送进度 */
    fun download(request: DownloadRequest): Flow<DownloadProgress>

    /** 取消指定任务的下载 */
    fun cancel(taskId: String)
}
