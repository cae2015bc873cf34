package com.jalderel.ai.spec.render

/**
 * 查询混剪任务状态请求。
 */
data class CheckTaskStatusRequest(
    /** 业务类型，默认 12 */
    val businessType: Int = 12,
    /** 混剪流水号 */
    val serialNo: String,
    /** 混剪记录ID */
    val recordId: Int? = null,
    val pubInfo: Boolean? = null,
)
