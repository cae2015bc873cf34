/*
 * Pairs a flow UUID with a flow index, both required strings.
 */
package com.jalderel.ai.spec.fast.final_

data class FastVersionedTaskDetailQuery(
    val flowUuid: String,
    val flowIndex: String,
)
