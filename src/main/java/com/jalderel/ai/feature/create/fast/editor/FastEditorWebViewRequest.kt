package com.jalderel.ai.feature.create.fast.editor

// Launch parameters for the fast editor web view.
data class FastEditorWebViewRequest(
    val threadId: String,
    val flowIndex: String?,
    val sourceType: String?,
    val sourceAgent: String?,
    val locale: String,
    val baseUrl: String,
)
