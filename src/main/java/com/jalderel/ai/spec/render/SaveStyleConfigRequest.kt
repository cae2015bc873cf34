package com.jalderel.ai.spec.render

/**
 * 保存样式配置请求
 */
data class SaveStyleConfigRequest(
    /** 业务类型 */
    val businessType: Int = 12,
    /** 原任务编号 */
    val serialNo: String,
    /** 样式配置JSON */
    val styleConfigJson: String,
    /** 是否自动渲染 */
    val autoRender: Int = 1,
    /** 渲染任务ID */
    val recordId: Int? = null,
    /** 歌词配置JSON */
    val lrcConfigJson: String? = null
)
