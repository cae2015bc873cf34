/*
 * Holds one scene image record in which every field is nullable and defaults to null, so a partial
 * record can be built with named arguments.
 */
package com.jalderel.ai.spec.agent

/**
 * imageUrl and imgUrl are separate fields, and neither is derived from the other.
 */
data class SceneImage(
    val id: String? = null,
    val shotId: String? = null,
    val serialNo: String? = null,
    val prompt: String? = null,
    val time: Double? = null,
    val imageUrl: String? = null,
    val imgUrl: String? = null,
    val taskStatus: String? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val startTime: Double? = null,
    val endTime: Double? = null,
)
