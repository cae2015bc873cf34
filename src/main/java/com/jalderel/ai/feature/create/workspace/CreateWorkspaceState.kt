/*
 * Immutable snapshot of the create workspace, holding music and prompt input, one generation draft
 * for dance and one for every other mode, and account data. activeDraft and withDraft pick the
 * same slot from activeMode, so a read through one and a write through the other always touch the
 * same draft.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.ui.widgets.music.MusicTrack
import com.jalderel.ai.ui.widgets.music.TimeRange

data class CreateWorkspaceState(
    val isOpen: Boolean,
    val activeTab: WorkspaceTab,
    val activeMode: CreateMode,
    val music: MusicTrack?,
    val musicTrimRange: TimeRange?,
    val prompt: String,
    val promptAssets: List<CreateWorkspacePromptAsset>,
    val mv: MvWorkspaceDraft,
    val dance: MvWorkspaceDraft,
    val briviRen: BriviRenUiState,
    val isLoggedIn: Boolean,
    val isPremium: Boolean,
    val credits: Int,
    val userId: String?,
    val galleryOpened: Boolean,
    val mvSubmitting: Boolean,
) {
    val activeDraft: MvWorkspaceDraft
        get() = if (activeMode == CreateMode.DANCE) dance else mv

    fun withDraft(draft: MvWorkspaceDraft): CreateWorkspaceState {
        return if (activeMode == CreateMode.DANCE) {
            copy(dance = draft)
        } else {
            copy(mv = draft)
        }
    }

    /**
     * Clears the tab, music, prompt, drafts, briviRen state and submitting flag, but keeps isOpen,
     * activeMode, galleryOpened and the account fields. The dance draft is rebuilt at 720p with
     * auto mode and studio generation rather than left at the plain defaults.
     */
    fun reset(): CreateWorkspaceState {
        return copy(
            activeTab = WorkspaceTab.CHAT,
            music = null,
            musicTrimRange = null,
            prompt = "",
            promptAssets = emptyList(),
            mv = MvWorkspaceDraft(),
            dance = MvWorkspaceDraft(
                resolution = MvResolution.P720,
                autoMode = true,
                generationMode = MvAgentMode.STUDIO,
            ),
            briviRen = BriviRenUiState(),
            mvSubmitting = false,
        )
    }
}
