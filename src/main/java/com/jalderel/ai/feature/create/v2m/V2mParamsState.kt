package com.jalderel.ai.feature.create.v2m

/**
 * State of the V2M generation-parameters screen.
 */
data class V2mParamsState(
    val videoName: String,
    val videoDuration: String,
    val prompt: String,
    val referenceMusic: String?,
    val style: String,
)
