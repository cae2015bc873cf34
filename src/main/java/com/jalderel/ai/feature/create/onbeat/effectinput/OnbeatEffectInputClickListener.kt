/*
 * Routes every tap on the effect input screen; each instance is bound to one fixed actionId at
 * construction, so one class serves all the buttons. Handlers read the signed-in session from
 * activity.sessionService and the input state from activity.viewModel, and change that state only
 * through state.update with copy. The Create path runs its checks in order (login, credits,
 * in-flight submit, chosen effect, prompt) before it hands the work to SubmitEffectCoroutine in
 * the view model's scope. The template picker shares activity.pickerOpen with
 * activity.onPickerClosed, so only one sheet can be open at a time.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.dialog.Action
import app.dialog.ConfirmDialogs
import com.jalderel.ai.R
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.ui.widgets.music.MusicPickerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EffectInputClickListener(
        private val activity: OnbeatEffectInputActivity,
        private val actionId: Int,
    ) : View.OnClickListener {
        /**
         * The branch comes from the fixed actionId; any id outside 0 to 8, such as 9 or -1, falls
         * into the watermark branch.
         */
        override fun onClick(v: View) {
            when (actionId) {
                0 -> { // Create
                    // The session is read once when the tap happens, so every check below sees the
                    // same values.
                    val session = activity.sessionService.value.currentSession.value
                    if (!session.isLoggedIn) {
                        activity.navigatorHolder.value.navigate(activity, Route.Login)
                        return
                    }
                    // Only a count of exactly 0 blocks here.
                    val creditsUnavailable = session.credits == 0
                    if (creditsUnavailable) {
                        // Out of credits: premium users are told boost packs are
                        // coming, everyone else is sent to the subscription page.
                        if (session.isPremium) {
                            Toast.makeText(
                                activity, R.string.mv_boost_pack_coming_soon, Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            activity.navigatorHolder.value.navigate(activity, Route.Subscription)
                        }
                        return
                    }
                    val model = activity.viewModel
                    // This snapshot is taken before isSubmitting is set, so the state handed to
                    // SubmitEffectCoroutine still holds isSubmitting false.
                    val current = model.state.value
                    // Re-entrancy guard: a second tap would enqueue a duplicate job.
                    if (current.isSubmitting) return
                    val selected = current.selectedEffect
                    if (selected == null) {
                        model.dispatch(ShowToast(R.string.onbeat_effect_need_effect, null))
                        return
                    }
                    // ifBlank treats text made only of spaces as empty. For example, prompt "  "
                    // and defaultPrompt "" give "create a mv".
                    val effectivePrompt = current.prompt.ifBlank { current.defaultPrompt }
                    val finalPrompt = effectivePrompt.ifBlank { "create a mv" }
                    // Set before launching so that a second tap sees it at once. SubmitEffectCoroutine
                    // clears it when the request succeeds or fails.
                    model.state.update { it.copy(isSubmitting = true) }
                    // The job runs in viewModelScope, so it outlives this click and is cancelled
                    // with the view model; run receives the launching scope.
                    model.viewModelScope.launch { SubmitEffectCoroutine(selected, model, current, finalPrompt).run(this) }
                }

                1 -> activity.finish() // Close

                2 -> { // Upload music: open the music picker
                    // The picked file comes back through the activity's musicPickerLauncher
                    // callback and is not handled here.
                    activity.musicPickerLauncher.launch(
                        MusicPickerUtils.createPickerIntent(activity, false),
                    )
                }

                3 -> { // Template picker: never stack a second sheet, and only
                    // open when there are templates to show.
                    if (activity.pickerOpen) return
                    // uiState is a read-only view of the same flow that state holds.
                    val state = activity.viewModel.uiState.value
                    val templates = state.templates
                    if (templates.isEmpty()) return
                    // This is set before the sheet is shown, and only onDismissed (through
                    // activity.onPickerClosed) is wired to reset it.
                    activity.pickerOpen = true
                    val sheet = OnbeatEffectPickerSheet().apply {
                        this.templates = templates
                        selectedId = state.selectedEffect?.id
                        // Picking a template only changes selectedEffect; this callback does not
                        // close the sheet.
                        onTemplateSelected = { effect ->
                            this@EffectInputClickListener.activity.viewModel.state.update { it.copy(selectedEffect = effect) }
                        }
                        onDismissed = { this@EffectInputClickListener.activity.onPickerClosed() }
                    }
                    sheet.show(activity.supportFragmentManager, "OnbeatEffectPickerSheet")
                }

                // Mode, visibility and the watermark choice stay as they are.
                4 -> // Clear the selected effect and the prompt
                    activity.viewModel.state.update { it.copy(selectedEffect = null, prompt = "") }

                // Unlike PRIVATE, PUBLIC needs no sign-in.
                5 -> activity.viewModel.setVisibility(Visibility.PUBLIC)

                6 -> {
                    // Private needs a signed-in user.
                    if (!activity.sessionService.value.currentSession.value.isLoggedIn) {
                        activity.navigatorHolder.value.navigate(activity,
                            Route.Login
                        )
                        return
                    }
                    activity.viewModel.setVisibility(Visibility.PRIVATE)
                }

                7 -> activity.viewModel.setMode(EffectMode.AUTO)

                8 -> activity.viewModel.setMode(EffectMode.MANUAL)

                else -> {
                    // Watermark toggle — remove is a premium feature, show the
                    // subscription alert for free users
                    val session = activity.sessionService.value.currentSession.value
                    // The login check comes first, so a signed-out session never reaches the
                    // premium check or the toggle.
                    if (!session.isLoggedIn) {
                        activity.navigatorHolder.value.navigate(activity,
                            Route.Login
                        )
                    } else if (!session.isPremium) {
                        // Only the positive action has a handler, which opens the subscription
                        // route; Cancel has none.
                        ConfirmDialogs.showConfirm(activity,
                            activity.getString(com.jalderel.ai.R.string.dialog_subscription_required_title),
                            activity.getString(R.string.dialog_subscription_required_message_watermark),
                            Action(
                                activity.getString(com.jalderel.ai.R.string.dialog_subscription_required_positive),
                            ) {
                                activity.navigatorHolder.value.navigate(activity, Route.Subscription)
                            },
                            Action(activity.getString(com.jalderel.ai.R.string.action_cancel)),
                        )
                    } else {
                        // Only signed-in premium users reach this line, and each tap flips
                        // removeWatermark.
                        activity.viewModel.state.update {
                            it.copy(
                                removeWatermark = !it.removeWatermark
                            )
                        }
                    }
                }
            }
        }
    }
