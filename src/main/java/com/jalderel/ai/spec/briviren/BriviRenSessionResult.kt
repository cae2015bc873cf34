/*
 * Holds a numeric id and a flow UUID string for one session.
 */
package com.jalderel.ai.spec.briviren

data class BriviRenSessionResult(
    val id: Long,
    val flowUuid: String
)
