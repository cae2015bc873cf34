/*
 * A serializable request naming a step and its resource items, where requestId is serialized as
 * request_id.
 */
package com.jalderel.ai.spec.agent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ModifyStepResourceParams(
    val step: String,
    val items: List<ResourceItem>,
    @SerialName("request_id") val requestId: String? = null,
)
