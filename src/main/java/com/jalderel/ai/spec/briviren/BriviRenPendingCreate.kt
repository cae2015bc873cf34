/*
 * Holds a flow's session id and task request, with an optional error message.
 */
package com.jalderel.ai.spec.briviren

data class BriviRenPendingCreate(
    val flowUuid: String,
    val sessionId: Long,
    val request: BriviRenTaskRequest,
    val errorMessage: String? = null,
)
