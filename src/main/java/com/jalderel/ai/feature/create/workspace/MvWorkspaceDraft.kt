package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution

/**
 * 共享创建草稿：画面比例、分辨率、生成模式、公开/水印与图片/视频模型等设置。
 * 默认值：16:9 / 720p / 自动模式 / STUDIO / 公开 / 保留水印；图片模型 ID 108、视频模型 ID 110。
 */
data class MvWorkspaceDraft(
    val aspectRatio: AspectRatio = AspectRatio.SIXTEEN_BY_NINE,
    val resolution: MvResolution = MvResolution.P720,
    val autoMode: Boolean = true,
    val generationMode: MvAgentMode = MvAgentMode.STUDIO,
    val isPublic: Boolean = true,
    val removeWatermark: Boolean = false,
    val customImageModelId: Int = 108,
    val customVideoModelId: Int = 110,
)
