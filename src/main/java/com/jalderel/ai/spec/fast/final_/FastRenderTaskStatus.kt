/*
 * Names the four states a render task can report.
 */
package com.jalderel.ai.spec.fast.final_

enum class FastRenderTaskStatus {
    PENDING,
    RENDERING,
    READY,
    FAILED,
}
