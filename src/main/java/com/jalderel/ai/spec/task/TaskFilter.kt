/*
 * Chooses which tasks getTasks returns: all, in progress or completed.
 */
package com.jalderel.ai.spec.task

enum class TaskFilter {
    ALL,
    IN_PROGRESS,
    COMPLETED
}
