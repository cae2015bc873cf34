package com.jalderel.ai.feature.create.mv.generation

import android.support.v4.media.session.b_2

internal suspend fun MvAgentGenerationViewModel.sendTextCoroutine(text: String, runId: String) {
    // Text-only send; the same bytes are kept in pendingBytes before streaming starts.
    val atomBytes = b_2.k(text, flowUuid, runId)
    pendingBytes = atomBytes
    streamSession(atomBytes)
}
