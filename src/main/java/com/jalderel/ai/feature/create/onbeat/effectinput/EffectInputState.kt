/*
 * Immutable snapshot of the effect input screen: the chosen template and music, the prompt with
 * its template default, publish options, the fetched templates, and flags for template loading and
 * submission.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import com.jalderel.ai.spec.discover.EffectVideo

data class EffectInputState(
    val selectedEffect: EffectVideo?,
    val musicId: Long?,
    /** 音乐标题。 */
    val musicTitle: String,
    /** 用户可编辑的 prompt。 */
    val prompt: String,
    /** 模板默认 prompt。 */
    val defaultPrompt: String,
    val visibility: Visibility,
    val mode: EffectMode,
    val removeWatermark: Boolean,
    /** 运行时拉取的模板列表。 */
    val templates: List<EffectVideo>,
    val isTemplatesLoading: Boolean,
    val isSubmitting: Boolean,
) {
    /**
     * Prints every field under the name State instead of the class name.
     */
    override fun toString(): String =
        "State(selectedEffect=$selectedEffect, musicId=$musicId, musicTitle=$musicTitle, prompt=$prompt, " +
            "defaultPrompt=$defaultPrompt, visibility=$visibility, mode=$mode, removeWatermark=$removeWatermark, " +
            "templates=$templates, isTemplatesLoading=$isTemplatesLoading, isSubmitting=$isSubmitting)"
}
