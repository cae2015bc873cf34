package com.jalderel.ai.spec.render

/** 混剪任务状态。 */
enum class MergeTaskStatus(val value: Int) {
    /**
     * Keep values unique; fromValue returns only the first matching entry.
     */
    RENDERING(1),
    SUCCESS(2),
    FAILED(3);

    companion object {
        /** Returns null when value is null or matches no entry. */
        fun fromValue(value: Int?): MergeTaskStatus? = entries.firstOrNull { it.value == value }
    }
}
