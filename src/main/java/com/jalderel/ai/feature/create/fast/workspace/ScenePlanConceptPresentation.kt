package com.jalderel.ai.feature.create.fast.workspace

/**
 * Only state is required; mediaUrl and errorMessage default to null.
 */
private data class FastScenePlanConceptPresentation(
    val state: ImageState,
    val mediaUrl: String? = null,
    val errorMessage: String? = null
)

/** The load state of a concept image. */
private typealias ImageState = PreviewState
