/*
 * Lifecycle state carried by each TaskItem, ending in completion or failure.
 */
package com.jalderel.ai.spec.task

enum class TaskItemStatus {
    PENDING,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
