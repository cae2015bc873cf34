/*
 * Lists the states an activity may report, from waiting through finished or failed.
 */
package com.jalderel.ai.spec.fast.agent

enum class FastActivityStatus {
    PENDING,
    QUEUED,
    PENDING_REVIEW,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED,
    WARNING,
    UNKNOWN,
}
