/*
 * Routes many unrelated callbacks through one function-reference type: each instance carries a
 * receiver and an integer target, and invoke casts the receiver and argument to the types that
 * target expects before running that branch. Branches range from pure computations (card pool
 * eligibility, asset keys, per-kind values, event mapping) to side effects on dialog fragments,
 * activities, view models and a music player. A receiver or argument of the wrong type for its
 * target fails with ClassCastException, so each instance must be built with a matching target.
 */
package com.jalderel.ai.sync.internal

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.j0
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.ListPhase
import com.jalderel.ai.cache.SuppressionReason
import com.jalderel.ai.feature.create.fast.agent.ConnectionState
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import com.jalderel.ai.feature.create.fast.agent.ViewDismissListener
import com.jalderel.ai.feature.create.fast.creative.CreativeOption
import com.jalderel.ai.feature.create.fast.creative.FastCreativeCarouselDialogFragment
import com.jalderel.ai.feature.create.fast.creative.FastCreativeFourCardSheetDialogFragment
import com.jalderel.ai.feature.create.fast.creative.FastCreativeListSheetDialogFragment
import com.jalderel.ai.feature.create.fast.creative.OptionSelected
import com.jalderel.ai.feature.create.fast.workspace.ConfirmReferenceAction
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.fast.workspace.ReferenceCard
import com.jalderel.ai.feature.create.fast.workspace.ReferenceConfirmListener
import com.jalderel.ai.feature.create.fast.workspace.ReferenceDialogShowListener
import com.jalderel.ai.feature.create.fast.workspace.ReferencePickerView
import com.jalderel.ai.feature.create.mvagent.AgentKindValues
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentEvent
import com.jalderel.ai.feature.create.mvagent.MvAgentStateMapper
import com.jalderel.ai.feature.profile.credits.CreditTopUpActivity
import com.jalderel.ai.mvi.MviIntent
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptEnhanceState
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.ui.widgets.music.MusicPickerStore
import com.jalderel.ai.ui.widgets.music.MusicPlayerController
import com.jalderel.ai.ui.widgets.music.PlaybackStatus
import com.jalderel.ai.ui.widgets.music.PlayerEvent
import java.io.File
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Bound method reference; [target] selects which receiver method is invoked. */
class BoundCallback(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val target: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    /**
     * Picks the branch by target alone; the name, signature and flags given to the superclass play
     * no part in it.
     */
    override fun invoke(argument: Any?): Any? {
        when (target) {
            0 -> {
                // The card id is unwrapped once so the same string can both key the card map and
                // be compared with selectedCardId.
                val id = (argument as CardId).value
                val controller = receiver as CardPoolController
                val entry = controller.cards[CardId(id)]
                val eligibility: PoolEligibility
                // A card with no entry, or whose status is anything other than Loaded, is never
                // pooled, whatever the list is doing.
                if (entry == null) {
                    eligibility = PoolEligibility.NonPooled
                } else if (entry.status !is Loaded) {
                    eligibility = PoolEligibility.NonPooled
                } else {
                    val listPhase = controller.listPhase
                    // Reasons are checked in priority order and only the first match counts: list
                    // animation beats scrolling, which beats visibility. For example, an entering
                    // list that is also scrolling and offscreen yields AnimationEntering.
                    val reason: SuppressionReason? = when {
                        listPhase == ListPhase.Entering -> SuppressionReason.AnimationEntering
                        listPhase == ListPhase.Leaving -> SuppressionReason.AnimationLeaving
                        controller.isScrolling -> SuppressionReason.Scrolling
                        !entry.isVisible -> SuppressionReason.Offscreen
                        else -> null
                    }
                    eligibility = when {
                        // Only an offscreen card gets its own value; animation and scrolling
                        // collapse into OtherSuppressed, and selection is looked at only when
                        // nothing suppresses the card.
                        reason == SuppressionReason.Offscreen -> PoolEligibility.OffscreenSuppressed
                        reason != null -> PoolEligibility.OtherSuppressed
                        controller.selectedCardId == id -> PoolEligibility.ReadySelected
                        else -> PoolEligibility.ReadyUnselected
                    }
                }
                return eligibility
            }
            1 -> {
                val document = argument as PromptDocument
                return (receiver as FastAgentChatView).renderDocument(document)
            }
            2 -> {
                val asset = argument as FastWorkspaceAsset
                val flowIndex = asset.flowIndex
                // The flow index and id are joined by a colon and a null index leaves an empty
                // prefix, so index 3 with id a gives 3:a, and no index gives :a.
                return listOf(flowIndex ?: "", asset.id).joinToString(":")
            }
            3 -> {
                // Targets 3, 4 and 5 run the same three steps on different dialog fragments: the
                // view model records the choice, the option id is published as a fragment result,
                // then the dialog closes.
                val option = argument as CreativeOption
                val fragment = receiver as FastCreativeCarouselDialogFragment
                fragment.viewModel.onEvent(OptionSelected(option.id))
                fragment.setFragmentResult(
                    "fast_creative_picker_result",
                    bundleOf("fast_creative_option_id" to option.id),
                )
                // The result is set before dismissing so listeners receive it, and
                // dismissAllowingStateLoss avoids an exception if the host's state was already
                // saved.
                fragment.dismissAllowingStateLoss()
                return Unit
            }
            4 -> {
                val option = argument as CreativeOption
                val fragment = receiver as FastCreativeFourCardSheetDialogFragment
                fragment.viewModel.onEvent(OptionSelected(option.id))
                fragment.setFragmentResult(
                    "fast_creative_picker_result",
                    bundleOf("fast_creative_option_id" to option.id),
                )
                fragment.dismissAllowingStateLoss()
                return Unit
            }
            5 -> {
                val option = argument as CreativeOption
                val fragment = receiver as FastCreativeListSheetDialogFragment
                fragment.viewModel.onEvent(OptionSelected(option.id))
                fragment.setFragmentResult(
                    "fast_creative_picker_result",
                    bundleOf("fast_creative_option_id" to option.id),
                )
                fragment.dismissAllowingStateLoss()
                return Unit
            }
            // Targets 6 to 8 and 11 to 13 pair up onto the same three view model handlers, so
            // either number of a pair behaves the same.
            6, 11 -> {
                (receiver as FastAgentSessionViewModel).onInputSubmitted(argument as String)
                return Unit
            }
            7, 12 -> {
                (receiver as FastAgentSessionViewModel).onToggle(argument as Boolean)
                return Unit
            }
            8, 13 -> {
                (receiver as FastAgentSessionViewModel).onOptionSelected(argument as String)
                return Unit
            }
            9 -> {
                // getOrNull makes a negative or too-large index, or a track without analysis, a
                // no-op.
                val index = (argument as Number).toInt()
                val controller = receiver as MusicPlayerController
                val state = controller.state
                val segment = state.value.track.analysis?.segments?.getOrNull(index)
                if (segment != null) {
                    val startSeconds = segment.startSeconds
                    val current = state.value
                    // Seeking is tried only on a ready player whose playback is not disabled;
                    // otherwise the tap is ignored without any report.
                    if (current.isReady() && current.playback != PlaybackStatus.DISABLED) {
                        // A duration of zero or less counts as unknown and leaves no upper clamp.
                        // With duration 60, a start of 90 seeks to 60, a start of -2 to 0, and NaN
                        // or infinity to 0.
                        val duration = current.durationSeconds.takeIf { it > 0.0 }
                        // Non-finite starts seek to 0; otherwise clamp into [0, duration].
                        var targetSeconds = 0.0
                        if (startSeconds.isFinite()) {
                            targetSeconds = startSeconds.coerceAtLeast(0.0)
                            if (duration != null) {
                                targetSeconds = targetSeconds.coerceAtMost(duration)
                            }
                        }
                        val player = controller.player
                        // Seconds become whole milliseconds by truncation: 12.3456 s seeks to
                        // 12345 ms. A missing player or a rejected seek reports
                        // PLAYER_SEEK_REJECTED and leaves the state as it was.
                        if (player == null || !player.seekTo((1000.0 * targetSeconds).toLong())) {
                            controller.report(PlayerEvent.PLAYER_SEEK_REJECTED)
                        } else {
                            // State changes only after a successful seek; ENDED becomes PAUSED so
                            // a finished track can resume from the new position, while any other
                            // status is kept.
                            state.update { previous ->
                                val playback = if (previous.playback == PlaybackStatus.ENDED) {
                                    PlaybackStatus.PAUSED
                                } else {
                                    previous.playback
                                }
                                previous.copy(playback = playback, positionSeconds = targetSeconds)
                            }
                        }
                    }
                }
                return Unit
            }
            10 -> {
                val card = argument as ReferenceCard
                val fragment = receiver as FastWorkspaceHostFragment
                val controller = fragment.workspaceController
                // A dialog opens only if a workspace controller exists, the session id is present
                // and not blank, and the store is not busy; failing any check silently drops the
                // tap.
                if (controller != null) {
                    val sessionId = fragment.agentViewModel.session.state.value.sessionId
                        ?.takeIf { it.isNotBlank() }
                    if (sessionId != null) {
                        val contentId = card.content.id
                        if (!controller.store.state.value.isBusy()) {
                            val context = fragment.requireContext()
                            val referenceCards = fragment.referenceCards
                            val onConfirm = ConfirmReferenceAction(controller, sessionId, contentId, card)
                            val dialog = Dialog(context, R.style.AppDialog_DarkTheme)
                            val pickerView = ReferencePickerView(context, card, referenceCards)
                            pickerView.setOnDismiss(androidx.activity.e_2(dialog, 7))
                            pickerView.setOnConfirm(ReferenceConfirmListener(onConfirm, dialog))
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setContentView(pickerView)
                            dialog.setOnDismissListener(ViewDismissListener(pickerView, 1))
                            dialog.setOnShowListener(ReferenceDialogShowListener(context, pickerView, dialog))
                            dialog.show()
                        }
                    }
                }
                return Unit
            }
            14 -> {
                val request = argument as FastChatAttachmentUploadRequest
                val controller = (receiver as FastAgentSessionViewModel).controller
                // Uploads are registered only while connected; otherwise the request is dropped
                // and its file is neither tracked nor deleted.
                if (controller.store.state.value.connectionState == ConnectionState.CONNECTED) {
                    val tracker = controller.attachmentTracker
                    // Checking isActive and editing pendingPaths under the tracker lock makes them
                    // one atomic step for every user of that lock.
                    synchronized(tracker.lock) {
                        if (!tracker.isActive) {
                            // An inactive tracker will not keep the file, so it is deleted at
                            // once.
                            File(request.filePath).delete()
                        } else {
                            // Drop the file previously registered for this attachment.
                            val previousPath = tracker.pendingPaths[request.attachmentId]
                            // Re-registering an attachment replaces its file: the old path is
                            // deleted unless it is the same one, so a.jpg then b.jpg deletes
                            // a.jpg, while a.jpg twice keeps it.
                            if (previousPath != null && previousPath != request.filePath) {
                                File(previousPath).delete()
                            }
                            tracker.pendingPaths[request.attachmentId] = request.filePath
                        }
                    }
                }
                return Unit
            }
            15 -> {
                val state = argument as PromptEnhanceState
                val activity: Activity = receiver as MvAgentActivity
                // A destroyed activity gets no UI work queued; otherwise the state is handed on
                // through runOnUiThread.
                if (!activity.isDestroyed) {
                    activity.runOnUiThread(j0(12, activity, state))
                }
                return Unit
            }
            16 -> {
                return MvAgentStateMapper.map(argument as MvAgentEvent)
            }
            17 -> {
                val offering = argument as BillingOffering
                val activity = receiver as CreditTopUpActivity
                // A tap while an order is already being created is ignored.
                if (!activity.isCreatingOrder) {
                    // Without a logged-in session, login is opened through an action scoped to
                    // this app's package and no order starts.
                    if (!activity.sessionService.currentSession.value.isLoggedIn) {
                        activity.startActivity(
                            Intent("com.jalderel.ai.ACTION_LOGIN").setPackage(activity.packageName)
                        )
                        activity.onLoginRedirected()
                    } else {
                        // isCreatingOrder is set before the coroutine launches, so a second tap
                        // before createOrder runs is already ignored; the paid and failed flags
                        // are cleared for the new order.
                        activity.isCreatingOrder = true
                        activity.isOrderPaid = false
                        activity.isOrderFailed = false
                        val refresher = activity.creditRefresher
                        // Any pending credit refresh is cancelled and the refresher stopped while
                        // the order is created.
                        refresher.pending = false
                        refresher.stop()
                        (activity.binding.orderStatus as TextView).visibility = View.VISIBLE
                        (activity.binding.orderStatus as TextView).setText(R.string.billing_creating_order)
                        // createOrder runs in lifecycleScope, so it is cancelled if the activity
                        // is destroyed.
                        activity.lifecycleScope.launch {
                            activity.createOrder(offering)
                        }
                    }
                }
                return Unit
            }
            18 -> {
                (receiver as MusicPickerStore).send(argument as MviIntent)
                return Unit
            }
            19 -> {
                val kind = argument as FastAgentKind
                val values = receiver as AgentKindValues
                // DANCE selects the dance value; every other kind falls back to regular.
                return if (kind == FastAgentKind.DANCE) values.dance else values.regular
            }
            else -> {
                (receiver as kotlinx.coroutines.i1_2).a(argument as Throwable)
                return Unit
            }
        }
    }
}
