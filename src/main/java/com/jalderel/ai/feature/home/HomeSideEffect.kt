package com.jalderel.ai.feature.home

import androidx.annotation.StringRes
import com.jalderel.ai.mvi.SideEffect

/**
 * Sealed, so a when over these effects can be exhaustive without an else branch; adding a subclass
 * makes each such when fail to compile until it handles the new case. PausePlayer and ResumePlayer
 * carry no data and are single instances.
 */
sealed class HomeSideEffect : SideEffect {

    /** Navigate to Remix; the effect source is optional */
    data class NavigateToRemix(
        val itemId: String,
        val songName: String,
        val createType: String,
        val videoUrl: String,
        val effectSource: EffectSource? = null,
    ) : HomeSideEffect()

    /** Start the file download */
    data class StartDownload(
        val itemId: String,
        val videoUrl: String,
    ) : HomeSideEffect()

    /** Show an error with a string resource ID */
    data class ShowError(@StringRes val messageRes: Int) : HomeSideEffect()

    /** Show the save panel */
    data class ShowSavePanel(
        val itemId: String,
        val downloadUrl: String,
    ) : HomeSideEffect()

    /** Show the share drawer */
    data class ShowShareDrawer(
        val itemId: String,
        val videoUrl: String,
        val title: String,
        val thumbnailUrl: String,
    ) : HomeSideEffect()

    /** Share a link */
    data class ShareLink(
        val url: String,
        val title: String,
        val thumbnailUrl: String,
    ) : HomeSideEffect()

    /** Pause the active video player */
    data object PausePlayer : HomeSideEffect()

    /** Resume the active video player */
    data object ResumePlayer : HomeSideEffect()
}
