package com.jalderel.ai.feature.create.onbeat.generation

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.ai.CreateRequest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Submits an Onbeat request. On success the server-issued task id becomes the
// session id (blank ids keep the previous one), session observation starts
// and the template is selected. On failure the error lands in the UI state.
internal suspend fun OnbeatGenerationViewModel.submitOnbeat(
    templateId: String,
    musicId: Long?,
    musicUrl: String?,
    imageUrls: List<String>,
    prompt: String?,
    aspectRatio: String,
    resolution: String,
    isPublic: Boolean,
) {
    val request = CreateRequest.Onbeat(
        templateId = templateId,
        musicId = musicId,
        musicUrl = musicUrl.orEmpty(),
        imageUrls = imageUrls,
        prompt = prompt.orEmpty(),
        aspectRatio = aspectRatio,
        resolution = resolution,
        isPublic = isPublic,
    )
    val submitResult = aiService.submit(request)
    submitResult.onSuccess { response ->
        val flowUuid = response.taskId
        // A blank task id keeps the previous session id, so observation below follows the earlier
        // session.
        if (flowUuid.isNotBlank()) {
            sessionId = flowUuid
        }
        // Launched in viewModelScope so observation continues after this function returns and
        // stops when the ViewModel is cleared.
        viewModelScope.launch { observeSession() }
        selectTemplate(templateId)
    }.onFailure { throwable ->
        Log.e("OnbeatSubmit", "submit failed: ${throwable.message}", throwable)
        // On failure only the start error changes; session id, observation and template selection
        // are left untouched.
        mutableUiState.update {
            it.copy(sessionStartError = app.quadavik.ui.MetadataDecoders())
        }
    }
}
