/*
 * Pairs an index with a prompt; the JSON key whether_use maps to whetherUse, which is null when
 * absent.
 */
package com.jalderel.ai.spec.agent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResourceItem(
    val index: Int,
    val prompt: String,
    @SerialName("whether_use") val whetherUse: Boolean? = null,
)
