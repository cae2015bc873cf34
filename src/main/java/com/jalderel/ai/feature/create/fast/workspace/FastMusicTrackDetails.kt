package com.jalderel.ai.feature.create.fast.workspace

/** The music track model under the name the summary card uses. */
typealias FastMusicTrackDetails = FastWorkspaceMusicUiModel
