package com.jalderel.ai.feature.create.musiccover

import android.content.Intent
import com.jalderel.ai.mvi.SideEffect

/** One-shot effects the music cover params screen reacts to. */
sealed class MusicCoverParamsEffect : SideEffect {
    data object ProfileLoaded : MusicCoverParamsEffect()
    data class Navigate(val intent: Intent) : MusicCoverParamsEffect()
}
