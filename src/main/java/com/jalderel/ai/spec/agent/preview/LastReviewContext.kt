/*
 * Holds the same review fields as InputAnalysisData, plus a missingInfo list, as one value.
 */
package com.jalderel.ai.spec.agent.preview

data class LastReviewContext(
    val summary: String,
    val keyPoints: List<String>,
    val suggestions: List<String>,
    val question: String,
    val options: List<ReviewOption>,
    val missingInfo: List<String>,
)
