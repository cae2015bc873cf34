/*
 * Maps integer status codes for lyric transcription and rendering tasks to named states, with
 * checks that group them into success, failure and in-progress, and fromValue turns a raw code
 * back into a state.
 */
package com.jalderel.ai.spec.render

/**
 * 歌词/渲染任务状态枚举
 */
enum class TranscribeTaskStatus(val value: Int) {
    /** -1-待分析属性 */
    PENDING_ATTRIBUTES(-1),

    /** 0-待转写 */
    PENDING_TRANSCRIBE(0),

    /** 1-转写中 */
    TRANSCRIBING(1),

    /** 10-转写成功 */
    TRANSCRIBE_SUCCESS(10),

    /** -11-转写失败 */
    TRANSCRIBE_FAILED(-11),

    /** 20-待渲染 */
    PENDING_RENDER(20),

    /** 21-渲染中 */
    RENDERING(21),

    /** 100-渲染成功 */
    RENDER_SUCCESS(100),

    /** 101-渲染失败 */
    RENDER_FAILED(101);

    /**
     * 是否为完成状态（成功）
     */
    fun isComplete(): Boolean = this == RENDER_SUCCESS

    /**
     * 是否为失败状态
     */
    fun isFailed(): Boolean = this == RENDER_FAILED || this == TRANSCRIBE_FAILED

    /**
     * 是否为处理中状态
     */
    fun isProcessing(): Boolean = this == TRANSCRIBING || this == RENDERING

    companion object {
        /**
         * 根据 value 获取对应的枚举值
         */
        fun fromValue(value: Int): TranscribeTaskStatus? {
            // Scans every entry in turn, so an unlisted code such as 5 matches nothing and yields
            // null.
            return entries.find { it.value == value }
        }
    }
}
