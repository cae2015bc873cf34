/*
 * Models clip synthesis progress as a sealed hierarchy, so a when over its four cases can be
 * exhaustive without an else branch.
 */
package com.jalderel.ai.spec.ai

/**
 * 片段合成进度事件：
 *   - Progress：某片段的合成百分比
 *   - ClipReady：某片段合成完成
 *   - Completed：全部合成完成
 *   - Failed：合成失败及原因
 */
sealed class ClipSynthesisEvent {
    data class Progress(val clipId: String, val percent: Int) : ClipSynthesisEvent()
    data class ClipReady(val clip: VideoClip) : ClipSynthesisEvent()
    data object Completed : ClipSynthesisEvent()
    data class Failed(val reason: String) : ClipSynthesisEvent()
}
