/*
 * Holds a normalized creative brief as nullable text fields, untyped list sections and an optional
 * editing pulse. Every list is an ArrayList of Any?, so its elements carry no declared type.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastCreativeBriefNormalized(
    val conceptTitle: String?,
    val logline: String?,
    val coreDrive: String?,
    val directorsVision: String?,
    val visualMotifs: ArrayList<Any?>,
    val colors: ArrayList<Any?>,
    val durationTargetSeconds: String?,
    val chapters: ArrayList<Any?>,
    val characters: ArrayList<Any?>,
    val venues: ArrayList<Any?>,
    val props: ArrayList<Any?>,
    val narrativeBeats: ArrayList<Any?>,
    val editingPulse: FastCreativeBriefEditingPulse?,
    val markdown: String?
)
