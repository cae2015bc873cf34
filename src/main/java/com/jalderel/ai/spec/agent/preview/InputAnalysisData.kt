/*
 * Immutable review result made of a summary, key points, a question, suggestions and ReviewOption
 * choices.
 */
package com.jalderel.ai.spec.agent.preview

data class InputAnalysisData(
    val reviewSummary: String,
    val reviewKeyPoints: List<String>,
    val reviewQuestion: String,
    val reviewSuggestions: List<String>,
    val reviewOptions: List<ReviewOption>,
)
