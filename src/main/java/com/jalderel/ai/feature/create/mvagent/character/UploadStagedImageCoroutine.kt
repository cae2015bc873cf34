/*
 * Stages one picked image, uploads it through the view model's upload service, and hands each
 * emitted event to an UploadEventCollector. A failure reaches the UI only while this task's id is
 * still the view model's uploadId. The staged folder is deleted on every exit.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.net.Uri
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadRequest
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

class UploadStagedImageCoroutine(
    private val viewModel: CharacterPickerViewModel,
    private val uri: Uri,
    private val taskId: String,
    private val targetSlot: CharacterPickerAction,
) {
    suspend fun run() {
        try {
            val staged = viewModel.imageStager.stageImage(uri, taskId)

            // Mutable holders passed to UploadEventCollector; the stage starts at VALIDATING and
            // the IntRef at 0.
            val stage = Ref.ObjectRef<FastReferenceUploadStage>()
            stage.element = FastReferenceUploadStage.VALIDATING
            val tracker = Ref.IntRef()
            viewModel.uploadService
                .upload(
                    FastReferenceUploadRequest(
                        taskId = taskId,
                        filePath = staged.file.absolutePath,
                        fileName = staged.fileName,
                        contentType = staged.contentType,
                        sizeBytes = staged.file.length(),
                    ),
                )
                .collect(
                    UploadEventCollector(
                        viewModel = viewModel,
                        taskId = taskId,
                        stageRef = stage,
                        progressRef = tracker,
                        activeSlot = targetSlot,
                    ),
                )
        } catch (e: CancellationException) {
            // Coroutine cancellation uses this same exception type on the JVM, so it is rethrown
            // rather than shown as a failure.
            throw e
        } catch (e: FastReferenceImageException) {
            // A newer upload replaces uploadId, so a stale task's failure neither touches the
            // state nor clears the newer id.
            if (viewModel.uploadId == taskId) {
                viewModel.state.update { it.copy(uploadState = Failed(e.failure)) }
                viewModel.uploadId = null
            }
        } catch (t: Throwable) {
            // Any other error is reported as UPLOAD_FAILED, under the same uploadId guard.
            if (viewModel.uploadId == taskId) {
                viewModel.state.update {
                    it.copy(uploadState = Failed(FastReferenceFailureReason.UPLOAD_FAILED))
                }
                viewModel.uploadId = null
            }
        } finally {
            // The staged files of this task are removed whatever the outcome.
            viewModel.imageStager.deleteTaskFile(taskId)
        }
    }
}
