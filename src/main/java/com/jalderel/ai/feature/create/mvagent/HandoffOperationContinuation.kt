/*
 * Runs one pending music handoff operation on the view model, choosing a URL import or a local
 * upload by the operation's type. Failures other than cancellation go to failPreparation with the
 * operation's label. A local upload is passed to finishUploadHandoff in every outcome, whether the
 * run succeeds, fails or is cancelled.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.ui.widgets.music.Labeled
import com.jalderel.ai.ui.widgets.music.LocalUploadSource
import com.jalderel.ai.ui.widgets.music.UrlImport
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class HandoffOperationContinuation(
    private val model: FastMusicHandoffViewModel,
    private val operation: Labeled,
) {
    suspend fun run() {
        try {
            when (operation) {
                is UrlImport -> model.runUrlImport(operation)
                is LocalUploadSource -> model.runUpload(operation.request)
            }
        } catch (cause: CancellationException) {
            // Rethrown so that a cancelled handoff is not reported as a preparation failure.
            throw cause
        } catch (cause: Throwable) {
            // The failure is logged only while this upload task is still the current one.
            if (operation is LocalUploadSource && model.isCurrent(operation.request.taskId)) {
                model.logUploadFailure(
                    operation.request.taskId,
                    "FAST_UPLOAD_HANDOFF",
                )
            }
            model.failPreparation(operation.label, cause.message)
        } finally {
            // Cleanup of a local upload must run even when the handoff was cancelled.
            if (operation is LocalUploadSource) {
                // Inside an already cancelled coroutine a suspending call could throw before
                // cleanup; NonCancellable lets finishUploadHandoff run anyway.
                withContext(NonCancellable) {
                    model.finishUploadHandoff(operation)
                }
            }
        }
    }
}
