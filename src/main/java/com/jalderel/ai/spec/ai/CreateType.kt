package com.jalderel.ai.spec.ai

/**
 * 创作类型。
 */
enum class CreateType { MV_AGENT, MUSIC_COVER, VIDEO_TO_MUSIC, ONBEAT }
