/*
 * Holds the UUID of a flow that finished successfully.
 */
package com.jalderel.ai.feature.create.briviren

data class FlowSuccess(val flowUuid: String) {
    /**
     * Prints as "Success(flowUuid=…)", not the data class's default "FlowSuccess(…)".
     */
    override fun toString(): String = "Success(flowUuid=$flowUuid)"
}
