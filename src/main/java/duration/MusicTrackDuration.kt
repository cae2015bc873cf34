package duration

import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceMusicUiModel
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState

/**
 * The track's duration in seconds: the player's once it knows one, else the model's; null when
 * neither is finite and positive.
 */
fun resolveDurationSeconds(model: FastWorkspaceMusicUiModel?, state: MusicTrackUiState): Double? =
    state.durationSeconds.takeIf { it.isFinite() && it > 0.0 }
        ?: model?.durationSeconds?.takeIf { it.isFinite() && it > 0.0 }
