/*
 * Applies upload events for one task to the picker view model. Stage and progress are kept in
 * shared refs, so each state update carries the latest value of both. Completion stores the
 * uploaded file in the slot given to this collector. Both completion and failure clear the view
 * model's current upload id.
 */
package com.jalderel.ai.feature.create.mvagent.character

import com.jalderel.ai.spec.fast.reference.FastReferenceUploadEvent
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

class UploadEventCollector(
    private val viewModel: CharacterPickerViewModel,
    private val taskId: String,
    private val stageRef: Ref.ObjectRef<FastReferenceUploadStage>,
    private val progressRef: Ref.IntRef,
    private val activeSlot: CharacterPickerAction,
) : FlowCollector<FastReferenceUploadEvent> {
    override suspend fun emit(event: FastReferenceUploadEvent) {
        val stateFlow = viewModel.state
        // Ignore events from an upload that is no longer the current one
        if (viewModel.uploadId != taskId) return
        when (event) {
            is FastReferenceUploadEvent.StageChanged -> {
                // The stage is kept in the ref so that later progress events reuse it.
                stageRef.element = event.stage
                stateFlow.update { state ->
                    state.copy(
                        uploadState = Uploading(
                            stage = stageRef.element,
                            percent = progressRef.element,
                        ),
                    )
                }
            }
            is FastReferenceUploadEvent.Progress -> {
                // Percent is clamped, so 130 shows as 100 and -5 shows as 0.
                progressRef.element = event.percent.coerceIn(0, 100)
                stateFlow.update { state ->
                    state.copy(
                        uploadState = Uploading(
                            stage = stageRef.element,
                            percent = progressRef.element,
                        ),
                    )
                }
            }
            is FastReferenceUploadEvent.Completed -> {
                viewModel.selectCustom(
                    slot = activeSlot,
                    uploadedUri = event.result.url,
                    displayName = event.result.fileName,
                )
                // Clearing the id makes any later events from this task fail the check above, so
                // they are ignored.
                viewModel.uploadId = null
            }
            is FastReferenceUploadEvent.Failed -> {
                stateFlow.update { state ->
                    state.copy(uploadState = Failed(reason = FastReferenceFailureReason.UPLOAD_FAILED))
                }
                // Failure always reports UPLOAD_FAILED, whatever details the event carries.
                viewModel.uploadId = null
            }
        }
    }
}
