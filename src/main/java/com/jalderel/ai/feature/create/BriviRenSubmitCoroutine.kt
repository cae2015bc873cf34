package com.jalderel.ai.feature.create

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.briviren.InsufficientCredits
import com.jalderel.ai.feature.create.briviren.BriviRenTaskActivity
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class BriviRenSubmitCoroutine(
  private val fragment: CreateHomeFragment,
  private val context: Context,
) {
  suspend fun submit() {
    // A throw while starting the request is folded into the creator's own result.
    val photoResult = runCatching {
      val creator = fragment.briviRenCreator
      val snapshot = fragment.workspaceStore.state.value
      val result = creator.create(snapshot)
      result
    }.getOrElse { Result.failure(it) }
    // Submitting is cleared first, so it ends on both success and failure.
    fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoSubmitting(false))
    // A cancelled view scope stops here, after the flag above (the store outlives the view),
    // whether create() threw the cancellation or turned it into a failure.
    currentCoroutineContext().ensureActive()
    photoResult.onSuccess { job ->
      fragment.workspaceStore.send(CreateWorkspaceUserIntent.ResetAfterSuccessfulCreate)
      // The draft is reset before the task screen opens with the job's flow uuid.
      fragment.startActivity(Intent(context, BriviRenTaskActivity::class.java).putExtra("flow_uuid", job.flowUuid))
    }.onFailure {
      // Credit shortage gets its own text; other errors use their message, or the generic text
      // when null.
      val message = when (it) {
        is InsufficientCredits -> fragment.getString(R.string.photo_karaoke_credits)
        else -> it.message ?: fragment.getString(R.string.photo_karaoke_failed)
      }
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
  }
}
