package com.jalderel.ai.spec.ai

/**
 * 场景卡片。
 */
data class SceneCard(
    val id: String,
    val title: String,
    val description: String,
    val thumbnailUrl: String?,
    val durationMs: Long,
    val mood: String,
)
