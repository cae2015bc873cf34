package com.jalderel.ai.spec.ai

/**
 * 镜头卡片。
 */
data class ShotCard(
    val id: String,
    val sceneId: String,
    val title: String,
    val cameraMovement: String,
    val durationMs: Long,
)
