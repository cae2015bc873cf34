/*
 * Carries one labelled section of a movement arc: an id, an index and six optional text fields.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceMovementArcItem(
    val id: String,
    val index: Int,
    val sectionLabel: String,
    val timing: String?,
    val intention: String?,
    val motif: String?,
    val groove: String?,
    val energyArc: String?,
    val transition: String?,
)
