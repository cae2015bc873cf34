package com.jalderel.ai.spec.render

/**
 * 创建转写任务请求。
 */
data class CreateTranscribeRequest(
    /** 业务类型，默认 12 */
    val businessType: Int = 12,
    val language: String = "en",
    val maxKeyWords: Int = 10,
    val musicUrl: String,
    val needKeyWords: Boolean = true,
    val needRender: Boolean = true,
    val serialNo: String,
    val recordId: Int? = null,
)
