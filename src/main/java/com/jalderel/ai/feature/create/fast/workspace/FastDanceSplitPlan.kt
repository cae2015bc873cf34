/*
 * Describes one dance split segment with an index, optional timing in seconds, phrase and
 * transition notes, and untyped key moments.
 */
package com.jalderel.ai.feature.create.fast.workspace

/**
 * durationSeconds is stored rather than computed from start and end, so nothing here keeps the
 * three values consistent.
 */
data class FastDanceSplitPlan(
    val id: String,
    val index: Int,
    val title: String?,
    val startSeconds: Double?,
    val endSeconds: Double?,
    val durationSeconds: Double?,
    val phraseIntention: String?,
    val motif: String?,
    val grooveQuality: String?,
    val phraseArc: String?,
    val transitionLogic: String?,
    val entryEcho: String?,
    val exitIntent: String?,
    val continuityFromPrevious: String?,
    val keyMoments: ArrayList<Any>
)

/** The split plan under the name the choreography uses. */
typealias FastDanceChoreographySplit = FastDanceSplitPlan
