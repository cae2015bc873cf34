/*
 * Runs one of several UI callbacks chosen by the integer kind, recovering the untyped target,
 * messageId and payload fields with casts that match that kind. Each branch assumes the caller
 * stored the right types in those slots, so a mismatch throws a ClassCastException when the task
 * runs, not when it is built. The secondary constructor fixes kind 5 and puts the flag in target,
 * the message id in messageId and the fragment in payload.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.view.Surface
import android.widget.PopupWindow
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateHolder
import com.jalderel.ai.feature.create.workspace.LabeledItem
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import kotlin.jvm.internal.Ref

class FastAgentDispatchTask(val target: Any?, val messageId: Any?, val payload: Any?, val kind: Int) : () -> Unit {
  constructor(handled: Ref.BooleanRef, fragment: FastWorkspaceHostFragment, messageId: String) :
    this(handled, messageId, fragment, 5)

  override fun invoke() {
    when (kind) {
      // Kind 0 syncs the message's reasoning streaming flag into the disclosure store before
      // rebinding, so the rebind reads the updated state.
      0 -> { target as FastAgentActivityView
        val r = payload as FastMessagePart.Reasoning
        target.disclosureStore.syncStreaming(messageId as String, r.streaming)
        target.bind(target.boundItem)
      }
      1 -> { target as FastMessagePartsView
        messageId as String
        payload as FastMessagePart.Activity
        (target.actions as FastAgentPresenterImpl).chatView.onStoryboardRequested?.invoke()
      }
      // Kind 2 syncs the streaming flag, then rebuilds the parts view from scratch with only this
      // reasoning part.
      2 -> { target as FastMessagePartsView
        val r = payload as FastMessagePart.Reasoning
        val mid = messageId as String
        target.disclosureStore.syncStreaming(mid, r.streaming); target.removeAllViews(); target.addReasoningPart(mid, r) }

      // Kind 3 sends an approval message naming the chosen model. It returns without sending if
      // the part cannot be retried, the message or part is no longer present, or no model id can
      // be found.
      3 -> { target as MessageCardLayout; val modelPart = payload as FastMessagePart.ModelSelection
        val modelActions = target.actions as FastAgentPresenterImpl; val chat = modelActions.chatView; val mid = messageId as String
        if (!chat.canRetryPart(mid, modelPart.id)) return
        val candidate = chat.state.messages.firstOrNull { it.id == mid }?.parts
          ?.filterIsInstance<FastMessagePart.ModelSelection>()
          ?.firstOrNull { it.id == modelPart.id }
          ?: return
        // Stored choice first, then the part's own selection, then the current or first option.
        val initialModel = chat.resourceMap[FastAgentChatView.resourceKey(mid, modelPart.id)]
          ?: candidate.selectedId
          ?: candidate.options.firstOrNull { it.isCurrent }?.id
          ?: candidate.options.firstOrNull()?.id
          ?: return
        // An id that matches no option is used as its own label: a stored id "m2" with no option
        // "m2" gives the label "m2".
        val label = candidate.options.firstOrNull { it.id == initialModel }?.label ?: initialModel
        chat.onSendText?.invoke(
          "Approve the current draft and use \"" + label.trim() + "\" as the generation model for the next step.",
        )
      }
      // Kind 4 passes the attachment type to the callback and then dismisses the popup.
      4 -> { target as ChatViewCallback
        target(messageId as FastAttachmentType); payload as PopupWindow; payload.dismiss() }
      5 -> { val fragment = payload as FastWorkspaceHostFragment; val mid = messageId as String
        (target as Ref.BooleanRef).element = true
        if (!fragment.canDownloadFinal(mid)) { fragment.clearFinalDownloadInFlight(); Toast.makeText(fragment.requireContext(), R.string.fast_final_render_required, Toast.LENGTH_SHORT).show() }
        else {
          val request = fragment.finalRequest ?: run { fragment.clearFinalDownloadInFlight(); return }
          // A watermark of null or false both count as unwatermarked. The request is copied with
          // watermark true, stored, the preview scope switched to the new identity, and processing
          // requested. Only an already watermarked request downloads directly.
          if (request.watermark != true) {
            val watermarked = request.copy(watermark = true)
            fragment.finalRequest = watermarked; fragment.awaitingWatermarkResult = true
            fragment.finalPreviewFragment()?.updateRenderScope(FastRenderScopeKey(request.threadId, request.flowIndex, watermarked.identity(), true))
            fragment.finalRenderController?.requestProcessing(watermarked)
          } else fragment.downloadFinalVideo(mid)
        } }
      // Kind 6 gives the player the surface only while the holder still owns both. Otherwise the
      // surface is released.
      6 -> { target as OnbeatTemplateHolder
        val player = messageId as ExoPlayer; val holderSurface = payload as Surface?
        // Only attach the surface if the holder still owns this player and surface.
        if (target.player !== player || target.surface !== holderSurface) holderSurface!!.release()
        else player.setVideoSurface(holderSurface) }
      // Kind 7 and any other kind call the function with messageId and then dismiss the popup.
      // Kind 7 casts the argument to LabeledItem first.
      7 -> { target as Function1<*, Unit>
        (target as (LabeledItem) -> Unit)(messageId as LabeledItem); (payload as PopupWindow).dismiss() }
      else -> { target as Function1<*, Unit>
        (target as (Any?) -> Unit)(messageId); (payload as PopupWindow).dismiss() }
    }
  }
}
