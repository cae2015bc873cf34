/*
 * Renders one screen from four flows of MvAgentActivity. The branch fixed at construction decides
 * how each value is cast and handled. Branch 0 draws MvAgentState onto the activity's views and
 * prompt editor, 1 runs one-shot side effects, 2 places the fast-guide spotlight and tooltip, and
 * any other branch runs commands in coroutines. The collector holds no state of its own. It reads
 * and writes activity fields such as isRenderingState, lastPrompt and optimizeJob, and it reads
 * the store's current state in some effects. Branch 0 can also send UpdatePrompt back to the
 * store, which leads to the next render.
 */
package com.jalderel.ai.feature.create.mvagent

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.guide.FastGuideUiState
import com.jalderel.ai.feature.create.fast.guide.GuidePlacement
import com.jalderel.ai.feature.create.fast.guide.GuideTooltipView
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.fast.guide.FastGuidePolicy
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.spec.fast.prompt.PromptNode
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.route.toApp
import com.jalderel.ai.ui.widgets.music.MusicPickerUtils
import com.jalderel.ai.ui.widgets.prompt.PromptResourceOption
import app.dialog.Action
import app.dialog.ConfirmDialogSpec
import app.dialog.ConfirmDialogs
import app.dialog.DontShowAgain
import app.welratra.MvAppFactory as MvGenerationIntents
import com.jalderel.ai.feature.create.mvagent.FastCustomModelPickerSheet as FastCustomModelSelectorDialogFragment
import app.theme.MusicPickerColors
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * MvAgentActivity 的流收集器：按 branch 分别处理状态渲染、副作用、引导和命令。
 */
class MvAgentCollector(
    val activity: MvAgentActivity,
    val branch: Int,
) : FlowCollector<Any?> {
    /**
     * Each branch casts the value with `as`, so a value of another type throws ClassCastException.
     * Each instance must therefore collect only the flow that matches its branch.
     */
    override suspend fun emit(value: Any?) {
        val c = activity
        when (branch) {
            0 -> {
                val state = value as MvAgentState

                // The flag stays true across every view and editor write below. It is reset at the
                // end, before the optional UpdatePrompt send, so that send happens with the flag
                // false.
                c.isRenderingState = true

                // An open Seedance dialog shows its submitting state only while the phase is
                // CONFIRMING. Any other phase turns it off, which overrides the early
                // setSubmitting(true) made by ConfirmSeedanceAuthorization.
                c.findSeedanceAuthorizationDialog()?.setSubmitting(state.seedanceAuthorizationPhase == AgreementStatus.CONFIRMING)

                val mode = state.mode
                val imageA = state.characterSlotA
                val imageB = state.characterSlotB
                val promptText = state.prompt
                val resolution = state.resolution
                val optimizing = state.isOptimizingPrompt
                val submitting = state.isSubmitting
                val aspectRatio = state.aspectRatio
                val isUnlisted = !state.isPublic
                val isAutoSelected = state.autoMode
                val selectedMusic = state.selectedMusic
                val musicHandoff = state.fastMusicHandoff
                // The popup refresh goes through runOnUiThread rather than being called inline,
                // unlike the direct view writes that follow.
                c.runOnUiThread { c.refreshModePickerPopup() }
                // While the prompt is being optimized, any pending suggestion is cancelled and the
                // inline suggestion is cleared, so no suggestion shows over text that is being
                // replaced.
                if (optimizing) {
                    c.promptSuggestionHelper?.cancelPending()
                    c.binding.promptEditor.setExternalSuggestion(null)
                }

                val binding = c.binding

                // 音乐名称 / 处理状态
                val handoffStatus = musicHandoff.phase
                // The label follows the handoff phase. Working phases show a status string, FAILED
                // shows a reason, and every other phase falls back to the selected track or the
                // add-music hint.
                binding.tvMusicName.text = when (handoffStatus) {
                    FastMusicHandoffStatus.RESOLVING_URL,
                    FastMusicHandoffStatus.SAVING_URL -> c.getString(R.string.music_fast_processing_subtitle)
                    FastMusicHandoffStatus.ANALYZING -> {
                        // Progress is shown only when both counts are known. For example,
                        // currentOrder 2 and allOrder 5 fill the analysis-progress string with 2
                        // and 5; if either is null, the generic processing subtitle is used.
                        val progress = musicHandoff.currentOrder
                        val total = musicHandoff.allOrder
                        if (progress != null && total != null) {
                            c.getString(R.string.music_fast_analysis_progress, progress, total)
                        } else {
                            c.getString(R.string.music_fast_processing_subtitle)
                        }
                    }
                    FastMusicHandoffStatus.VALIDATING -> c.getString(R.string.music_fast_upload_checking)
                    FastMusicHandoffStatus.REQUESTING_SIGN -> c.getString(R.string.music_fast_upload_preparing)
                    FastMusicHandoffStatus.UPLOADING ->
                        c.getString(R.string.music_fast_upload_progress, musicHandoff.progress)
                    FastMusicHandoffStatus.FINALIZING -> c.getString(R.string.music_fast_upload_saving)
                    // A null failure kind prefers the handoff's own errorMessage and then the
                    // generic upload-failed text. TIMEOUT shares the access-error text with
                    // ACCESS.
                    FastMusicHandoffStatus.FAILED -> when (musicHandoff.failure) {
                        null -> musicHandoff.errorMessage ?: c.getString(R.string.music_upload_failed)
                        AccessType.TOO_SHORT -> c.getString(R.string.music_fast_analysis_too_short)
                        AccessType.ACCESS,
                        AccessType.TIMEOUT -> c.getString(R.string.music_fast_analysis_access_error)
                    }
                    else -> {
                        // The label starts as the track title, and the duration is added only for
                        // a positive durationMs.
                        var musicLabel: String? = null
                        if (selectedMusic != null) {
                            musicLabel = selectedMusic.title
                            val durationMs = selectedMusic.durationMs
                            if (durationMs > 0L) {
                                // Worked example: 3,725,000 ms is 3725 s, which gives 1 h, 2 min
                                // and 5 s, shown as "1:02:05". 185,000 ms has zero hours, so it is
                                // shown as "3:05". Locale.US keeps the digits ASCII.
                                val totalSeconds = durationMs / 1000
                                val hours = totalSeconds / 3600
                                val minutes = totalSeconds % 3600 / 60
                                val seconds = totalSeconds % 60
                                val durationText = if (hours > 0L) {
                                    String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                                } else {
                                    String.format(Locale.US, "%d:%02d", minutes, seconds)
                                }
                                musicLabel = "$musicLabel  $durationText"
                            }
                        }
                        // With no music selected, musicLabel stays null and the add-music prompt
                        // is shown.
                        musicLabel ?: c.getString(R.string.create_add_music)
                    }
                }
                // Coral on failure, gray when idle with nothing selected, and violet otherwise.
                // The gradient below is applied in exactly the violet cases.
                binding.tvMusicName.setTextColor(
                    if (handoffStatus == FastMusicHandoffStatus.FAILED) MusicPickerColors.errorCoral
                    else if (!musicHandoff.isBusy && selectedMusic == null) MusicPickerColors.mutedGray
                    else MusicPickerColors.accentViolet
                )
                val showGradient = handoffStatus != FastMusicHandoffStatus.FAILED &&
                    (musicHandoff.isBusy || selectedMusic != null)
                val musicNameView = binding.tvMusicName
                // Removing the shader brings back the solid text color, and invalidate redraws at
                // once. The gradient itself is applied later through post rather than inline.
                if (!showGradient) {
                    musicNameView.paint.shader = null
                    musicNameView.invalidate()
                } else {
                    musicNameView.post { c.applyMusicNameGradient(musicNameView) }
                }

                // 底部工具栏模式
                val modeTitle = c.modeTitle(mode)
                binding.tvModeTitle.text = modeTitle
                // The mode picker is disabled and dimmed to 0.4 alpha whenever canOpenFast is
                // false. The same flag also gates the Create button below.
                val canOpenFast = state.canOpenFast
                binding.modePicker.isEnabled = canOpenFast
                binding.modePicker.alpha = if (canOpenFast) 1f else 0.4f
                binding.modePicker.contentDescription = c.getString(R.string.mv_agent_mode_picker_cd, modeTitle)
                // The arrow rotation comes from the activity's own isModePickerExpanded field, not
                // from the state, so it reflects that field as of this render.
                binding.ivModePickerArrow.rotation = if (c.isModePickerExpanded) 180f else 0f

                // 设置按钮
                val ratioDisplayText = aspectRatio.displayName()
                val resolutionDisplayText = resolution.displayName()
                binding.tvAspectRatio.text = ratioDisplayText
                binding.tvResolution.text = resolutionDisplayText
                binding.ivAspectRatio.setImageResource(MvOutputMenuHelper.getAspectRatioIcon(aspectRatio))
                // Each content description joins the setting name and its current value, for
                // example the aspect-ratio label, a comma, then the ratio display name.
                binding.aspectRatioButton.contentDescription = c.getString(R.string.mv_agent_aspect_ratio) + ", " + ratioDisplayText
                binding.resolutionButton.contentDescription = c.getString(R.string.mv_agent_resolution) + ", " + resolutionDisplayText

                // 图片选择器
                c.bindCharacterSlot(imageA, true)
                c.bindCharacterSlot(imageB, false)
                binding.btnRemoveImageA.visibility = if (imageA.isEmpty) View.GONE else View.VISIBLE
                binding.btnRemoveImageB.visibility = if (imageB.isEmpty) View.GONE else View.VISIBLE
                // The clear-all button is hidden only when both slots are empty, and shown when at
                // least one is filled.
                val emptyLabel = if (imageA.isEmpty && imageB.isEmpty) View.GONE else View.VISIBLE
                binding.btnClearImages.visibility = emptyLabel

                // 模式选择器
                val autoChip = binding.chipAuto
                autoChip.setBackgroundResource(
                    if (isAutoSelected) R.drawable.bg_mv_mode_chip_active
                    else R.drawable.bg_mv_mode_chip_inactive
                )
                autoChip.isSelected = isAutoSelected

                val manualChip = binding.chipManual
                manualChip.setBackgroundResource(
                    if (!isAutoSelected) R.drawable.bg_mv_mode_chip_active
                    else R.drawable.bg_mv_mode_chip_inactive
                )
                manualChip.isSelected = !isAutoSelected

                val unlistedChip = binding.chipUnlisted
                unlistedChip.setBackgroundResource(
                    if (isUnlisted) R.drawable.bg_mv_mode_chip_active
                    else R.drawable.bg_mv_mode_chip_inactive
                )
                unlistedChip.isSelected = isUnlisted

                val publicChip = binding.chipPublic
                publicChip.setBackgroundResource(
                    if (!isUnlisted) R.drawable.bg_mv_mode_chip_active
                    else R.drawable.bg_mv_mode_chip_inactive
                )
                publicChip.isSelected = !isUnlisted

                // Setting isChecked on a CompoundButton calls any registered
                // OnCheckedChangeListener when the value actually changes.
                binding.switchWatermark.isChecked = state.removeWatermark

                // 底部栏 - Create按钮（统一逻辑）
                val ready = state.canOpenFast
                val busy = musicHandoff.isBusy

                // 启用：未在提交 + 就绪 + 不在分析中
                val enabled = !submitting && ready && !busy
                binding.btnCreate.isEnabled = enabled

                // 背景：分析中用等待样式，否则用默认样式
                binding.btnCreate.setBackgroundResource(
                    if (busy) R.drawable.bg_mv_create_button_waiting
                    else R.drawable.bg_mv_create_button
                )

                // 透明度：分析中不透明(1.0)，就绪且不在提交时正常(1.0)，否则半透明(0.4)
                binding.btnCreate.alpha = if (busy || (state.isReadyToSubmit && !submitting)) 1f else 0.4f

                // 文案：分析中/提交中/默认
                binding.btnCreate.text = when {
                    busy -> c.getString(R.string.mv_agent_btn_waiting_for_music_analysis)
                    submitting -> c.getString(R.string.mv_agent_btn_creating)
                    else -> c.getString(R.string.mv_agent_btn_create)
                }

                val input = binding.promptEditor

                // Chip order is music first, then character A, then character B. Each is added
                // only when it can be built.
                val resources = buildList {
                    // 音频资源
                    selectedMusic?.let { music ->
                        val musicId = music.uniqueKey.ifBlank { music.id }
                        if (musicId.isNotBlank()) {
                            val audioUrl = music.url.takeIf { it.isNotBlank() }
                            // The MIME type comes from the URL's extension after dropping the
                            // query. For example, "tracks/song.MP3?t=9" becomes "song.MP3", then
                            // "MP3", then "mp3", which maps to audio/mpeg. No dot, an unknown
                            // extension or a blank URL all give null.
                            val audioMimeType = when (
                                audioUrl
                                    ?.substringBefore('?')
                                    ?.substringAfterLast('.', "")
                                    ?.lowercase()
                            ) {
                                "m4a" -> "audio/mp4"
                                "mp3" -> "audio/mpeg"
                                "ogg" -> "audio/ogg"
                                "wav" -> "audio/wav"
                                else -> null
                            }
                            // The numeric id uses toLongOrNull, so a non-numeric music id passes
                            // null there, while the string id stays in the chip key.
                            add(
                                PromptResourceOption(
                                    PromptNode.Resource(
                                        "music:$musicId",
                                        FastResourceKind.MUSIC,
                                        music.title,
                                        FastResourceSourceSlot.MUSIC,
                                        null,
                                        null,
                                        null,
                                        music.id.toLongOrNull(),
                                        audioUrl,
                                        music.coverUrl,
                                        music.artist,
                                        audioMimeType,
                                        null,
                                        null
                                    )
                                )
                            )
                        }
                    }
                    // 图片资源
                    PromptResourceFactory.buildPromptResource(
                        imageA, "Character A", FastResourceSourceSlot.REFERENCE_1, FastResourceRoleKey.ROLE_A, 1
                    )?.let { add(it) }
                    PromptResourceFactory.buildPromptResource(
                        imageB, "Character B", FastResourceSourceSlot.REFERENCE_2, FastResourceRoleKey.ROLE_B, 2
                    )?.let { add(it) }
                }
                // The optimized prompt, when present, takes priority over the raw prompt for what
                // the editor should show.
                val desiredPrompt = state.optimizedPrompt ?: promptText
                // The editor takes the prompt before its chips are reconciled, so the text stays beside them.
                if (desiredPrompt != c.lastPrompt && desiredPrompt != binding.promptEditor.document.serialize()) {
                    // The write happens only when the text differs from both the last value pushed
                    // and the editor's current serialization, so an unchanged prompt is not
                    // written back on every emission.
                    c.lastPrompt = desiredPrompt
                    binding.promptEditor.setSerializedPrompt(desiredPrompt)
                }
                val resourceApplied = input.setResources(resources, true)
                // The editor is serialized again here, after setResources, and the text is written
                // again only if resources were reported not applied and the text still differs
                // from both lastPrompt and the editor.
                if (!resourceApplied && desiredPrompt != c.lastPrompt && desiredPrompt != binding.promptEditor.document.serialize()) {
                    c.lastPrompt = desiredPrompt
                    binding.promptEditor.setSerializedPrompt(desiredPrompt)
                }
                binding.promptEditor.setEnhancing(optimizing)
                // The flag is cleared before the store is sent UpdatePrompt, so a render caused by
                // that send starts from a false flag.
                c.isRenderingState = false
                // Once chips are applied, the editor's serialized text (with chip markup) becomes
                // lastPrompt. It is sent as UpdatePrompt only if it differs from the state's
                // prompt. When optimizedPrompt is null, the next state's prompt then equals
                // lastPrompt, so that render skips the editor write.
                if (resourceApplied) {
                    c.lastPrompt = binding.promptEditor.document.serialize().also { serializedPrompt ->
                        if (serializedPrompt != promptText) {
                            c.store.send(MvAgentUserIntent.UpdatePrompt(serializedPrompt))
                        }
                    }
                }
            }

            1 -> {
                // Effects not listed in this `when` are ignored, because it is a statement and not
                // an exhaustive expression.
                val effect = value as SideEffect

                when (effect) {
                    //==================== 导航 ====================
                    is MvAgentSideEffect.OpenMusicPicker -> {
                        // The picker is seeded from the store's current state, not from the
                        // effect. Without a trim range, all four range arguments are null.
                        val currentState = c.store.state.value
                        val range = currentState.musicTrimRange

                        c.musicPickerLauncher.launch(
                            MusicPickerUtils.createPickerIntent(
                                c,
                                true,
                                false,
                                currentState.selectedMusic,
                                range?.startSec,
                                range?.endSec,
                                range?.startMs,
                                range?.endMs
                            ),
                            null
                        )
                    }

                    is MvAgentSideEffect.NavigateToGeneration -> {
                        // The generation screen gets the task id, the mode name, the prompt and
                        // the agent flags. This activity then finishes, so going back does not
                        // return to the editor.
                        c.startActivity(
                            MvGenerationIntents.createMvGenerationIntent(
                                c,
                                effect.taskId,
                                effect.mode.name,
                                effect.prompt,
                                effect.fastAgentInitialized,
                                effect.agentKind,
                                effect.createType
                            )
                        )
                        c.finish()
                    }

                    //==================== Toast ====================
                    is MvAgentSideEffect.ShowError -> {
                        Toast.makeText(c, effect.message, Toast.LENGTH_SHORT).show()
                    }

                    is MvAgentSideEffect.ShowErrorRes -> {
                        Toast.makeText(c, c.getString(effect.messageRes), Toast.LENGTH_SHORT).show()
                    }

                    is MvAgentSideEffect.ShowPromptTooLong -> {
                        Toast.makeText(c, c.getString(R.string.mv_prompt_too_long), Toast.LENGTH_SHORT).show()
                    }

                    //==================== Auth ====================
                    is MvAgentSideEffect.ShowLoginRequired -> {
                        // The pending action, carrying the create product's name, is stored before
                        // login starts, so the submit can be completed after login. ShowAuth below
                        // opens the same login action without storing anything.
                        LoginPendingActionStore.set(
                            LoginPendingAction.CompleteMvSubmit(c.store.state.value.createProduct.name)
                        )
                        c.startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(c))
                    }

                    is MvAgentSideEffect.ShowAuth -> {
                        c.startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(c))
                    }

                    is MvAgentSideEffect.ShowModelLoginRequired -> {
                        // The pending action records the mode name, so model selection for that
                        // mode can resume after login.
                        LoginPendingActionStore.set(
                            LoginPendingAction.SelectMvModel(effect.mode.name)
                        )
                        c.startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(c))
                    }

                    MvAgentSideEffect.OpenCustomModelPicker -> {
                        val currentState = c.store.state.value
                        // The picker is opened with the current custom image and video model ids,
                        // the display names of ratio and resolution, and the product, under the
                        // tag "fast_custom_models".
                        FastCustomModelSelectorDialogFragment.openCustomModelPicker(
                            currentState.customImageModelId,
                            currentState.customVideoModelId,
                            currentState.aspectRatio.displayName(),
                            currentState.resolution.displayName(),
                            currentState.createProduct
                        ).show(c.supportFragmentManager, "fast_custom_models")
                    }

                    MvAgentSideEffect.LoadSeedanceAuthorizationStatus -> {
                        val requirement = c.store.state.value.userId
                        // Without a userId nothing is loaded. The loader runs in lifecycleScope,
                        // so it is cancelled when the activity is destroyed.
                        if (requirement != null) {
                            c.lifecycleScope.launch { SeedanceAuthorizationStatusLoader(c, requirement)() }
                        }
                    }

                    MvAgentSideEffect.ShowSeedanceAuthorizationAgreement -> {
                        // The lookup prevents a second agreement dialog from being stacked when
                        // the effect is emitted again.
                        if (c.findSeedanceAuthorizationDialog() == null) {
                            FastSeedanceAuthorizationDialogFragment().show(c.supportFragmentManager, "fast_seedance_authorization")
                        }
                    }

                    MvAgentSideEffect.ConfirmSeedanceAuthorization -> {
                        val requirement = c.store.state.value.userId
                        if (requirement != null) {
                            // The dialog is marked submitting right away, before the confirmer
                            // runs. Later renders then keep it in that state only while the phase
                            // is CONFIRMING. Without a userId, neither step happens.
                            c.findSeedanceAuthorizationDialog()?.setSubmitting(true)
                            c.lifecycleScope.launch { SeedanceAuthorizationConfirmer(c, requirement)() }
                        }
                    }

                    MvAgentSideEffect.DismissSeedanceAuthorizationAgreement -> {
                        c.findSeedanceAuthorizationDialog()?.dismissAllowingStateLoss()
                    }

                    MvAgentSideEffect.ResumeSubmitAfterSeedanceAuthorization -> {
                        // Once authorization is done, the submit is re-run by sending Submit back
                        // through the store, rather than by calling submitCreation directly.
                        c.store.send(MvAgentUserIntent.Submit)
                    }

                    is MvAgentSideEffect.ShowSubscriptionRequired -> {
                        // The message is chosen by the blocked feature. The positive action opens
                        // PricingUltimate, and the negative action only closes the dialog.
                        val messageRes = when (effect.reason) {
                            SubscriptionFeature.WATERMARK ->
                                R.string.dialog_subscription_required_message_watermark
                            SubscriptionFeature.CUSTOM ->
                                R.string.mv_agent_custom_subscription_message
                            SubscriptionFeature.PUBLIC ->
                                R.string.dialog_subscription_required_message
                        }
                        ConfirmDialogs.showConfirm(
                            context = c,
                            title = c.getString(R.string.dialog_subscription_required_title),
                            message = c.getString(messageRes),
                            positive = Action(
                                label = c.getString(R.string.dialog_subscription_required_positive)
                            ) {
                                c.navigator.navigate(c, Route.PricingUltimate)
                            },
                            negative = Action(
                                label = c.getString(R.string.action_cancel)
                            )
                        )
                    }

                    //==================== Credits ====================
                    is MvAgentSideEffect.ShowInsufficientCredits -> {
                        // The message string is formatted with the required amount first and the
                        // current balance second.
                        ConfirmDialogs.showConfirm(
                            context = c,
                            title = c.getString(R.string.mv_agent_insufficient_credits_title),
                            message = c.getString(
                                R.string.mv_agent_insufficient_credits_message,
                                effect.required,
                                effect.current
                            ),
                            positive = Action(
                                label = c.getString(R.string.mv_agent_get_credits)
                            ) {
                                c.navigator.navigate(c, Route.PricingUltimate)
                            },
                            negative = Action(
                                label = c.getString(R.string.action_cancel)
                            )
                        )
                    }

                    is MvAgentSideEffect.ShowPricingSheet -> {
                        c.navigator.navigate(c, Route.PricingUltimate)
                    }

                    is MvAgentSideEffect.ShowBoostPackSheet -> {
                        c.navigator.navigate(c, Route.CreditTopUp)
                    }

                    //==================== 其他 ====================
                    is MvAgentSideEffect.OpenImagePicker -> {
                        c.openImagePicker()
                    }

                    is MvAgentSideEffect.ShowResolutionWarning -> {
                        // Continue has no callback, so it only closes the dialog. The preference
                        // is written only when the box is checked; unchecking it later does not
                        // clear the key.
                        ConfirmDialogs.showDialog(
                            context = c,
                            spec = ConfirmDialogSpec(
                                title = c.getString(R.string.mv_agent_resolution_warning_title),
                                message = c.getString(R.string.mv_agent_resolution_warning_message),
                                positive = Action(
                                    label = c.getString(R.string.action_continue)
                                ),
                                negative = Action(
                                    label = c.getString(R.string.action_cancel)
                                ),
                                dontShowAgain = DontShowAgain(
                                    text = c.getString(R.string.common_dont_show_again),
                                    onToggle = { checked, _ ->
                                        // 勾选“不再显示”时保存状态
                                        if (checked) {
                                            // This is the same key and value that
                                            // PersistResolutionWarningDismissed writes. apply()
                                            // commits to memory at once and writes to disk in the
                                            // background.
                                            c.preferenceStore().prefs.edit()
                                                .putBoolean("resolution_warning_dismissed", true)
                                                .apply()
                                        }
                                    }
                                )
                            )
                        )
                    }

                    is MvAgentSideEffect.PersistResolutionWarningDismissed -> {
                        c.preferenceStore().prefs.edit()
                            .putBoolean("resolution_warning_dismissed", true)
                            .apply()
                    }
                }
            }

            2 -> {
                val guideState = value as FastGuideUiState

                // 引导 spotlight + tooltip 绑定
                if (c.isFastGuideOverlayInitialized && c.store.state.value.mode == MvAgentMode.FAST) {
                    // 根据当前 step 映射到目标 View；无目标则 null
                    val targetWithPlacement: Pair<View, GuidePlacement>? = when (guideState.step) {
                        FastGuideSpotlightStep.STEP_1,
                        FastGuideSpotlightStep.STEP_2_SELECT,
                        FastGuideSpotlightStep.STEP_2_CONFIRM -> c.binding.modePickerContainer to GuidePlacement.BUTTON
                        FastGuideSpotlightStep.STEP_3 -> c.binding.promptEditor to GuidePlacement.INPUT
                        FastGuideSpotlightStep.STEP_4_ASPECT -> c.binding.aspectRatioButton to GuidePlacement.BUTTON
                        FastGuideSpotlightStep.STEP_5_RESOLUTION -> c.binding.resolutionButton to GuidePlacement.BUTTON
                        FastGuideSpotlightStep.STEP_6_CREATE -> c.binding.btnCreate to GuidePlacement.BUTTON
                        FastGuideSpotlightStep.IDLE -> null
                    }

                    val overlay = c.fastGuideOverlay
                    val targetView = targetWithPlacement?.first
                    // Without a target the placement defaults to BUTTON. It is used only when the
                    // target is cleared.
                    val placement = targetWithPlacement?.second ?: GuidePlacement.BUTTON

                    // Tooltip 内容
                    val tooltip = overlay.tooltip
                    val rewardView = tooltip.rewardText
                    val step = guideState.step
                    // The tooltip is shown only when the guide is active and the step has
                    // STEP_INFO. Its text is still refreshed while hidden, whenever info exists.
                    val info = GuideTooltipView.STEP_INFO[step]
                    tooltip.visibility = if (guideState.isActive && info != null) View.VISIBLE else View.GONE
                    if (info != null) {
                        val titleRes = info.titleRes
                        tooltip.titleText.text = tooltip.context.getString(titleRes)
                        tooltip.messageText.text = tooltip.context.getString(info.messageRes)
                        // The five visible stages are counted, so the three opening steps all read
                        // "1/5". IDLE gives null, which is shown as an empty label.
                        val stepLabel = when (step) {
                            FastGuideSpotlightStep.STEP_1,
                            FastGuideSpotlightStep.STEP_2_SELECT,
                            FastGuideSpotlightStep.STEP_2_CONFIRM -> "1/5"
                            FastGuideSpotlightStep.STEP_3 -> "2/5"
                            FastGuideSpotlightStep.STEP_4_ASPECT -> "3/5"
                            FastGuideSpotlightStep.STEP_5_RESOLUTION -> "4/5"
                            FastGuideSpotlightStep.STEP_6_CREATE -> "5/5"
                            FastGuideSpotlightStep.IDLE -> null
                        }
                        tooltip.stepText.text = stepLabel ?: ""
                        // 未领取的奖励：优先用服务端配置，否则用默认值
                        val rewardCode = FastGuidePolicy.rewardCode(step)
                        // Example: the step has a reward code that is not in claimedRewards. A
                        // server value of 20 shows 20; with no server value the fallback table is
                        // used; with neither, 0 is used. A claimed code or no code also gives 0,
                        // and 0 hides the reward view.
                        val reward = if (rewardCode != null && !guideState.claimedRewards.contains(rewardCode)) {
                            guideState.rewardCredits[rewardCode]
                                ?: FastGuidePolicy.fallbackRewardCredits[rewardCode]
                                ?: 0
                        } else {
                            0
                        }
                        rewardView.visibility = if (reward > 0) View.VISIBLE else View.GONE
                        rewardView.text = tooltip.context.getString(R.string.fast_guide_reward_fmt, reward)
                        tooltip.iconView.setImageResource(info.iconRes)
                        tooltip.contentDescription = tooltip.context.getString(titleRes)
                    }

                    // The overlay is visible only when the guide is active and the step maps to a
                    // view, so IDLE or an inactive guide hides it.
                    overlay.visibility = if (guideState.isActive && targetView != null) View.VISIBLE else View.GONE
                    if (targetView != null && guideState.isActive) {
                        overlay.setTarget(targetView, placement)
                        // 等 overlay 布局完成后再更新 spotlight 位置
                        if (overlay.isLaidOut && !overlay.isLayoutRequested) {
                            overlay.updatePosition()
                        } else {
                            overlay.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                                ) {
                                    overlay.removeOnLayoutChangeListener(this)
                                    overlay.updatePosition()
                                }
                            })
                        }
                    } else {
                        // An inactive guide or a step with no target clears the overlay's target.
                        overlay.setTarget(null, placement)
                    }
                } else if (c.isFastGuideOverlayInitialized) {
                    val overlay = c.fastGuideOverlay
                    // Outside FAST, the overlay is hidden, its target is cleared, and the
                    // spotlight highlight and reveal progress are reset and redrawn, so
                    // re-entering FAST starts from an empty spotlight.
                    overlay.visibility = View.GONE
                    overlay.setTarget(null, GuidePlacement.BUTTON)
                    val spotlight = overlay.spotlight
                    spotlight.highlightRect = null
                    spotlight.revealProgress = 0f
                    spotlight.invalidate()
                }
            }

            else -> {
                val command = value as Command
                // Only the two listed commands are handled; any other Command is ignored.
                when (command) {
                    is MvAgentCommand.OptimizePrompt -> {
                        // 执行Prompt优化
                        c.optimizeJob?.cancel()
                        c.promptSuggestionHelper?.cancelPending()
                        c.binding.promptEditor.setExternalSuggestion(null)
                        val promptDocument = c.binding.promptEditor.document
                        c.optimizeJob = c.lifecycleScope.launch {
                            c.optimizePrompt(promptDocument)
                        }
                    }

                    is MvAgentCommand.SubmitCreation -> {
                        // 执行创建任务
                        c.lifecycleScope.launch {
                            c.submitCreation(command)
                        }
                    }
                }
            }
        }
    }
}
