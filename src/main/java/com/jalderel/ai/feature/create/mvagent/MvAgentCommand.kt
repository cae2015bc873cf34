/*
 * A sealed set of two command types for this feature: one asks to optimize a prompt, and one
 * submits a creation with all of its settings.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.prompt.PromptNode

/**
 * Because the class is sealed, a when expression over it can list both types and need no else
 * branch, so adding a type makes such expressions fail to compile until they handle it.
 */
sealed class MvAgentCommand : Command {
    data class OptimizePrompt(val prompt: String) : MvAgentCommand()

    /**
     * The image and video model ids and recentMusic default to null, and product defaults to
     * MUSIC_VIDEO. Nothing here checks that rangStartMs comes before rangEndMs.
     */
    data class SubmitCreation(
        val musicUrl: String,
        val prompt: String,
        val subType: String,
        val mode: String,
        val imageModelId: Int? = null,
        val videoModelId: Int? = null,
        val aspectRatio: String,
        val resolution: String,
        val isPublic: Boolean,
        val removeWatermark: Boolean,
        val characterImages: List<String>,
        val rangStartMs: Long,
        val rangEndMs: Long,
        val auto: Boolean,
        val hasExplicitMusicRegion: Boolean = false,
        val recentMusic: FastMusicTrack? = null,
        val firstChatResources: List<PromptNode.Resource> = emptyList(),
        val product: com.jalderel.ai.spec.fast.create.FastCreateProduct =
            com.jalderel.ai.spec.fast.create.FastCreateProduct.MUSIC_VIDEO,
    ) : MvAgentCommand()
}
