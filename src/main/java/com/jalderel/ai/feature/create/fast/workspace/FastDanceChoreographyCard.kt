/*
 * One choreography card's id, position, section label, optional timing and text fields, image URL
 * and movement score beats.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceChoreographyCard(
    val id: String,
    val index: Int,
    val sectionLabel: String,
    val timing: String?,
    val title: String?,
    val treatment: String?,
    val imageUrl: String?,
    val movementScore: List<FastDanceMovementScoreBeat>,
    val movement: String?,
    val energy: String?,
    val transition: String?,
)
