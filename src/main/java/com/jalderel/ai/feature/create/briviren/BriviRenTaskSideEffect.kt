/*
 * Defines the one-shot effects the task store emits alongside state: a message, a credits prompt
 * with a vip flag, opening or downloading a URL, and closing.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.mvi.SideEffect

sealed class BriviRenTaskSideEffect : SideEffect {
    data class ShowMessage(val message: String) : BriviRenTaskSideEffect()
    data class ShowCredits(val vip: Boolean) : BriviRenTaskSideEffect()
    data class OpenUrl(val url: String) : BriviRenTaskSideEffect()
    data class Download(val url: String, val fileName: String) : BriviRenTaskSideEffect()
    data object Close : BriviRenTaskSideEffect()
}
