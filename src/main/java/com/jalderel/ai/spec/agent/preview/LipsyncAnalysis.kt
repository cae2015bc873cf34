/*
 * Read-only record of a vocal flag, two text labels and a list of integer segment values.
 */
package com.jalderel.ai.spec.agent.preview

data class LipsyncAnalysis(
    val hasVocals: Boolean,
    val primaryGender: String,
    val vocalCharacter: String,
    val lipsyncSegments: List<Int>
)
