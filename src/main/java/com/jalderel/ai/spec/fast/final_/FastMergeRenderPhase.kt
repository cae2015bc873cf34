/*
 * Lists the render phases: queued, rendering, succeeded, failed and UNKNOWN.
 */
package com.jalderel.ai.spec.fast.final_

enum class FastMergeRenderPhase {
    QUEUED,
    RENDERING,
    SUCCEEDED,
    FAILED,
    UNKNOWN,
}
