/*
 * Serializable request body holding the flow UUID whose status is being checked.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property flowUuid maps to the JSON key flow_uuid.
 */
@Serializable
data class CheckFlowStatusReqDto(
    @SerialName("flow_uuid")
    val flowUuid: String,
) {
    override fun toString(): String {
        return "CheckFlowStatusReqDto(flowUuid=$flowUuid)"
    }
}
