package com.jalderel.ai.feature.create.fast.workspace

/**
 * Only state is required; mediaUrl and errorMessage default to null.
 */
private data class FastScenePlanConceptPresentation(
    val state: ImageState,
    val mediaUrl: String? = null,
    val errorMessage: String? = null
)
