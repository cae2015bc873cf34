package com.jalderel.ai.feature.create.fast.workspace

/**
 * Holds the movement metrics and the three card lists as one value.
 */
data class FastDanceWorkspacePresentation(
    val movementArc: ArrayList<PresentationMetric>,
    val choreographyCards: ArrayList<PresentationCard>,
    val directionCards: ArrayList<PresentationCard>,
    val previewCards: ArrayList<PresentationCard>,
)
