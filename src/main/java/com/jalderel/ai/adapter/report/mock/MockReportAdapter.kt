/*
 * Reporting a work and blocking a user both just suspend for a fixed delay, 500 ms and 300 ms,
 * then return success; nothing is sent.
 */
package com.jalderel.ai.adapter.report.mock

import com.jalderel.ai.spec.ai.ReportService
import kotlinx.coroutines.delay

class MockReportAdapter : ReportService {

    override suspend fun submitReport(workId: String, reasonCode: String): Result<Unit> {
        delay(500)
        return Result.success(Unit)
    }

    override suspend fun blockUser(userId: String): Result<Unit> {
        delay(300)
        return Result.success(Unit)
    }
}
