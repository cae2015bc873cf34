/*
 * Groups the four mutable lists of dance workspace items (movement arc, choreography, direction
 * and preview cards) into one object that is compared by value.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceWorkspacePresentation(
    val movementArc: ArrayList<FastDanceMovementArcItem>,
    val choreographyCards: ArrayList<FastDanceChoreographyCard>,
    val directionCards: ArrayList<FastDanceDirectionCard>,
    val previewCards: ArrayList<FastDancePreviewCard>,
)
