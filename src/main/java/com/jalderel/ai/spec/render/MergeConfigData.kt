package com.jalderel.ai.spec.render

/**
 * 风格配置合成数据。
 */
data class MergeConfigData(
    val recordId: Int,
    val referenceId: String,
    val businessType: Int = 12,
    val styleConfigJson: String? = null,
    val isCurrent: Boolean = false,
    val createTime: String? = null,
    val updateTime: String? = null,
)
