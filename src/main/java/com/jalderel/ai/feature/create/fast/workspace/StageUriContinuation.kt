package com.jalderel.ai.feature.create.fast.workspace

import android.net.Uri
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import kotlinx.coroutines.CoroutineScope

class StageUriContinuation(
    private val stager: AttachmentStager,
    private val uri: Uri
) : suspend (CoroutineScope) -> StagedAttachment? {
    /**
     * A staging failure comes back as null instead of being thrown.
     */
    override suspend fun invoke(scope: CoroutineScope): StagedAttachment? =
        stager.stageAttachment(uri).getOrNull()
}
