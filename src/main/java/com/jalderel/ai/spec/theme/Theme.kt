package com.jalderel.ai.spec.theme

/**
 * Represents a visual theme configuration for the application.
 */
data class Theme(
    val id: String,
    val name: String,
    val isDark: Boolean,
)
