/*
 * Content to share; title and description are required, and all links are nullable.
 */
package com.jalderel.ai.spec.share

data class ShareContent(
    val title: String,
    val description: String,
    val url: String?,
    val imageUrl: String?,
    val videoUrl: String?
)
