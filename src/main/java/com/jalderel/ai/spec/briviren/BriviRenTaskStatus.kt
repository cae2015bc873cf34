/*
 * Lists the six lifecycle states a task's status can take.
 */
package com.jalderel.ai.spec.briviren

/**
 * Task lifecycle status.
 */
enum class BriviRenTaskStatus {
    QUEUED,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED,
    MISSING,
}
