/*
 * Holds a choreography's text notes, movement palette, photo URI, visual lock and splits.
 */
package com.jalderel.ai.feature.create.fast.workspace

/**
 * copy() shares the same splits list.
 */
data class FastDanceChoreography(
    val thesis: String?,
    val musicRead: String?,
    val timingSource: String?,
    val movementPalette: List<String>,
    val subjectPhotoUri: String?,
    val visualLock: FastDanceVisualLock?,
    val splits: ArrayList<FastDanceChoreographySplit>,
)
