/*
 * Wraps the serial number used to request one task's detail.
 */
package com.jalderel.ai.spec.fast.final_

data class FastLegacyTaskDetailQuery(
    val serialNo: String,
)
