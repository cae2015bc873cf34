/*
 * Suspending calls to report a work or block a user, each returning Result<Unit>.
 */
package com.jalderel.ai.spec.ai

/**
 * 举报 / 拉黑服务契约。
 */
interface ReportService {
    suspend fun submitReport(workId: String, reasonCode: String): Result<Unit>
    suspend fun blockUser(userId: String): Result<Unit>
}
