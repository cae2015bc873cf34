/*
 * Handles clicks on the Final preview controls of FastFinalPreviewFragment, branching on the
 * integer action given at construction. Each branch reads the fragment's preview and render state,
 * then acts through the view model or the parent FastWorkspaceHostFragment. The actions are
 * copying the rendered link, recovering or refreshing, fullscreen playback, re-requesting a
 * render, reloading playback, starting the final render, opening the web editor, and confirming a
 * render. Most branches return silently when a URL, host, request or flow is missing.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.editor.FastEditorWebViewActivity
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.language.AppLanguage
import kotlinx.coroutines.flow.update

/**
 * Click listener shared by the Final preview controls; [action] selects which control it serves.
 */
class FastFinalPreviewClickHandler(
  val fragment: FastFinalPreviewFragment,
  val action: Int,
) : View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      0 -> {
        // The URL is used only while shouldRender agrees for the current Processing flag;
        // otherwise the click is ignored.
        val url = fragment.previewState.currentRenderedUrl
          ?.takeIf { fragment.shouldRender(fragment.renderUiState.state is FastFinalRenderState.Processing) }
          ?: return
        val host = (fragment.host ?: return) as FastWorkspaceHostFragment
        if (!host.canDownloadFinal(url)) {
          Toast.makeText(host.requireContext(), R.string.fast_final_render_required, Toast.LENGTH_SHORT).show()
        } else {
          val clipboard = host.contextHelper
          // Only http or https links, matched without regard to case, reach the clipboard. Any
          // other scheme, or a missing ClipboardManager, shows the generic error toast instead.
          val copied = url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true)
          val clip = copied && (clipboard?.context?.getSystemService("clipboard") as? ClipboardManager)
            ?.apply {
              setPrimaryClip(ClipData.newPlainText("app-final-video", url))
            } != null
          Toast.makeText(
            host.requireContext(),
            if (clip) R.string.share_toast_link_copied else R.string.fast_final_error,
            Toast.LENGTH_SHORT,
          ).show()
        }
      }

      1 -> fragment.viewModel.recoverSource()
      2 -> fragment.viewModel.refreshRender()
      3 -> {
        // Showing a dialog after the child manager has saved state would throw. The tag lookup
        // means repeated clicks open just one fullscreen dialog.
        if (
          fragment.previewState.shouldShowPreview() &&
          !fragment.childFragmentManager.isStateSaved &&
          fragment.childFragmentManager.findFragmentByTag("fast_final_fullscreen") == null
        ) {
          fragment.viewModel.attachPlayerView(fragment.binding!!.fastFinalPlayerView)
          FastFinalFullscreenPlayerDialogFragment().show(fragment.childFragmentManager, "fast_final_fullscreen")
        }
      }

      4 -> {
        val manifest = fragment.viewModel.rawManifest ?: return
        // This request gets a fresh generation number, which is passed to requestRender after the
        // running render and status jobs are cancelled.
        val generation = ++fragment.viewModel.renderGeneration
        fragment.viewModel.renderJob?.cancel()
        fragment.viewModel.statusJob?.cancel()
        fragment.viewModel.requestRender(manifest, generation)
      }

      5 -> {
        val rendered = fragment.viewModel.renderedMp4
        // Preference order: an already rendered MP4 is reloaded into the player, else a pending
        // render is selected, else the request's asset preview is loaded.
        if (rendered != null) {
          val url = rendered.url?.takeIf { it.isNotBlank() } ?: return
          fragment.viewModel._uiState.update { it.copy(isPreparingPlayback = true) }
          fragment.viewModel.previewPlayer.load(url)
        } else {
          val pending = fragment.viewModel.pendingRendered
          if (pending != null) {
            // preserve is true when the pending result belongs to a different request than the
            // current one.
            val preserve = !FastFinalPreviewViewModel.isSameRequest(pending, fragment.viewModel.request)
            fragment.viewModel.selectRendered(pending, preserve)
          } else {
            val request = fragment.viewModel.request ?: return
            val assetPreview = request.assetRenderedPreview ?: return
            fragment.viewModel.loadAsset(assetPreview)
          }
        }
      }

      6 -> {
        val renderState = fragment.renderUiState
        // The click is skipped while this fragment's render is Processing or an attempt is active,
        // when the host blocks final renders, or when there is no current flow.
        if (renderState.state is FastFinalRenderState.Processing || renderState.renderAttemptActive) {
          return
        }
        val host = (fragment.host ?: return) as FastWorkspaceHostFragment
        if (host.finalRenderBlocked) {
          return
        }
        val flow = host.currentFlow ?: return
        // Another render attempt is already running for this workspace.
        if (host.renderCoordinator?.renderUiState?.value?.renderAttemptActive == true) {
          return
        }
        // The flag is set before startFinalRender, and it stays set even when renderCoordinator is
        // null.
        host.finalRenderRequested = true
        host.renderCoordinator?.startFinalRender(flow)
      }

      7 -> {
        val host = (fragment.host ?: return) as FastWorkspaceHostFragment
        // The request's flowIndex is preferred. The current flow's index is only a fallback and
        // may still be null when it is put in the intent.
        var flowIndex = fragment.request?.flowIndex
        val currentFlow = host.currentFlow
        // The thread id comes from the current flow, else from a non-blank
        // fast_workspace_thread_id argument. Without either, nothing is logged and the editor is
        // not opened.
        val threadId = currentFlow?.threadId
          ?: host.requireArguments().getString("fast_workspace_thread_id").orEmpty().takeIf { it.isNotBlank() }
          ?: return
        host.analyticsService.log(
          FastAnalyticsEvent.EDITOR_OPENED,
          mapOf(
            FastAnalyticsParameter.THREAD_HASH to FastAnalyticsIds.threadHash(threadId),
            FastAnalyticsParameter.FLOW_INDEX to currentFlow?.flowIndex,
          ),
        )
        val launcher = host.editorLauncher
        if (flowIndex == null) {
          flowIndex = currentFlow?.flowIndex
        }
        val language = host.languageService.currentLanguage.value
        // Traditional Chinese is sent as tw; every other language sends its own code.
        val locale = when (language) {
          AppLanguage.CHINESE_TRADITIONAL -> "tw"
          else -> language.code
        }
        val intent = Intent(host.requireContext(), FastEditorWebViewActivity::class.java).apply {
          putExtra("fast_editor_thread_id", threadId)
          putExtra("fast_editor_flow_index", flowIndex)
          putExtra("fast_editor_source_type", "mv-new-framework")
          putExtra("fast_editor_source_agent", "fb_agentic_ai_da")
          putExtra("fast_editor_locale", locale)
          // A configured local origin, when present, replaces the default editor base URL.
          putExtra("fast_editor_base_url", config.apienv.ApiEnv.configuredLocalOrigin() ?: "https://app.example/")
        }
        launcher.launch(intent, null)
      }

      else -> {
        val url = fragment.previewState.currentRenderedUrl ?: return
        val processing = fragment.renderUiState.state is FastFinalRenderState.Processing
        // renderRequested blocks repeat confirmations from this branch, and the state is pushed
        // again after it is set. If the host is null the flag still stays set.
        val canRequest = !fragment.renderRequested && fragment.shouldRender(processing)
        if (canRequest) {
          fragment.renderRequested = true
          fragment.pushUiState(fragment.previewState)
          (fragment.host as FastWorkspaceHostFragment?)?.confirmFinalRender(url)
        }
      }
    }
  }
}
