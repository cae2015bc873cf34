package com.jalderel.ai.spec.render

/**
 * 渲染任务详情
 */
data class RenderTaskDetail(
    /** 渲染任务ID */
    val recordId: Int,
    /** 歌词配置ID */
    val lrcConfigId: Int? = null,
    /** 歌词配置JSON */
    val lrcConfigJson: String? = null,
    /** 歌词配置版本 */
    val lrcConfigVersion: Int? = null,
    /** 样式配置ID */
    val styleConfigId: Int? = null,
    /** 样式配置JSON */
    val styleConfigJson: String? = null,
    /** 样式配置版本 */
    val styleConfigVersion: Int? = null,
    /** 音乐地址 */
    val musicUrl: String? = null,
    /** 视频地址 */
    val videoUrl: String? = null,
    /** 输出视频地址 */
    val outputVideoUrl: String? = null,
    /** 任务状态 */
    val taskStatus: Int = 0,
    /** 状态 */
    val state: String? = null,
    /** 错误码 */
    val errCode: String? = null,
    /** 错误信息 */
    val errMsg: String? = null,
    /** 视角比例 */
    val aspectRatio: String? = null
) {
    /**
     * 获取任务状态枚举
     */
    val statusEnum: TranscribeTaskStatus?
        get() = TranscribeTaskStatus.fromValue(taskStatus)

    /**
     * 是否已完成（成功）
     */
    val isComplete: Boolean
        get() = taskStatus == 100

    /**
     * 是否已失败
     */
    val isFailed: Boolean
        get() = taskStatus == 101 || taskStatus == -11
}
