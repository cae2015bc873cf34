/*
 * Flat body built by FastCreatePayloadMapper; agentModelStyle, the model ids and couponNo stay
 * null when the product or selection supplies none.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreatePayload(
    val type: Int,
    val agentModelStyle: String?,
    val musicId: Long,
    val prompt: String,
    val rangStartMs: Long,
    val rangEndMs: Long,
    val aspectRatio: String,
    val resolution: String,
    val autoExecEnabled: Boolean,
    val enablePublic: Boolean,
    val openWatermark: Boolean,
    val imageModelId: Int? = null,
    val videoModelId: Int? = null,
    val couponNo: String? = null,
)
