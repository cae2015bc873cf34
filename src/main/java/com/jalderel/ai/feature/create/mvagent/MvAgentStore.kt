/*
 * Reduces the MV agent creation screen's state: user intents and the results of async work each
 * produce a new MvAgentState, plus side effects for the UI and, for prompt optimization and
 * submission, a command to run. reduceUser hands every user intent to the companion's
 * reduceUserIntent. reduceResult applies the replies to those commands and effects: optimized
 * prompts, submit outcomes, and Seedance authorization checks and confirmations. The authorization
 * phase moves from UNKNOWN to CHECKING, then to REQUIRED or SATISFIED, and from REQUIRED through
 * CONFIRMING to SATISFIED or back to REQUIRED. Two pending flags record whether the agreement
 * should open, or the submit resume, once a reply arrives. Submit runs a fixed chain of gates
 * before reduceSubmit builds the SubmitCreation command.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.fast.capability.FastCapabilities
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.fast.create.FastCreateModelSelection
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.fast.create.FastCreateProductPolicy
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot

/**
 * MV Agent MVI Store.
 */
class MvAgentStore : MviStore<MvAgentState>(
    MvAgentState(
        capabilities = FastCapabilities.forGate(fastEnabled = true),
        selectedMusic = null,
        fastMusicHandoff = FastMusicHandoffState(),
        musicTrimRange = null,
        prompt = "",
        defaultPrompt = "create a mv",
        optimizedPrompt = null,
        isOptimizingPrompt = false,
        subType = null,
        mode = MvAgentMode.FAST,
        createProduct = FastCreateProduct.MUSIC_VIDEO,
        customImageModelId = 108,
        customVideoModelId = 110,
        seedanceAuthorizationPhase = AgreementStatus.UNKNOWN,
        openSeedanceAgreementAfterStatus = false,
        submitAfterSeedanceAuthorization = false,
        autoMode = true,
        aspectRatio = AspectRatio.SIXTEEN_BY_NINE,
        resolution = MvResolution.P720,
        characterSlotA = CharacterSlot.EMPTY,
        characterSlotB = CharacterSlot.EMPTY,
        isPublic = true,
        removeWatermark = false,
        hasExplicitPublicVisibility = false,
        hasExplicitRemoveWatermark = false,
        hasExplicitAutoMode = false,
        isSubmitting = false,
        errorMessage = null,
        isAnalyzing = false,
        privateHintShown = false,
        isLoggedIn = false,
        userId = null,
        isPremium = false,
        credits = 0,
        resolutionWarningDismissed = false
    )
) {

    /**
     * Delegates to the companion function so that ResolutionWarningContinue can run Submit by
     * calling the same reducer on a modified state, without a second round trip through the store.
     */
    override fun reduceUser(state: MvAgentState, intent: UserIntent): ReduceResult<MvAgentState> =
        reduceUserIntent(state, intent)

    /**
     * Each branch returns a TerminalResult built from a copied state and, where needed, a list of
     * side effects. PromptOptimized moves the optimized text into prompt and clears
     * optimizedPrompt, so resolvePrompt then returns the new text. Result intents not matched here
     * leave the state as it is.
     */
    override fun reduceResult(state: MvAgentState, intent: ResultIntent): TerminalResult<MvAgentState> =
        when (intent) {
            is MvAgentResultIntent.PromptOptimized -> TerminalResult(
                state.copy(
                    prompt = intent.optimized,
                    optimizedPrompt = null,
                    isOptimizingPrompt = false
                )
            )

            is MvAgentResultIntent.PromptOptimizeFailed -> TerminalResult(
                state.copy(isOptimizingPrompt = false),
                listOf(MvAgentSideEffect.ShowError(intent.error))
            )

            // A cancelled optimization only clears the busy flag. The prompt is kept and no error
            // is shown, unlike PromptOptimizeFailed.
            MvAgentResultIntent.PromptOptimizeCancelled -> TerminalResult(
                state.copy(isOptimizingPrompt = false)
            )

            is MvAgentResultIntent.SubmitSucceeded -> {
                // A plain success keeps every user input and clears only isSubmitting, unlike
                // FastSubmitSucceeded, which resets the form.
                val newState = state.copy(isSubmitting = false)
                // The prompt passed on comes from resolvePrompt. A blank prompt therefore
                // navigates with defaultPrompt, or with "create a mv" if that is blank too.
                TerminalResult(
                    newState,
                    listOf(
                        MvAgentSideEffect.NavigateToGeneration(
                            taskId = intent.taskId,
                            mode = state.mode,
                            prompt = resolvePrompt(state)
                        )
                    )
                )
            }

            is MvAgentResultIntent.FastSubmitSucceeded -> {
                // Read before the reset below, because newState clears prompt and optimizedPrompt
                // and resolvePrompt would then return only the default text.
                val prompt = resolvePrompt(state)
                // Captured with the prompt so the agentKind and createType sent with the
                // navigation match the product that was submitted.
                val createProduct = state.createProduct
                // These literals repeat the constructor's initial values, so after a fast submit
                // the form looks like a fresh store. capabilities, defaultPrompt, createProduct,
                // the session fields (isLoggedIn, userId, isPremium, credits) and
                // resolutionWarningDismissed are not listed and carry over. If a default changes
                // in the constructor, this list must change with it, or the form after a submit
                // will differ from a new one.
                val newState = state.copy(
                    selectedMusic = null,
                    fastMusicHandoff = FastMusicHandoffState(),
                    musicTrimRange = null,
                    prompt = "",
                    optimizedPrompt = null,
                    isOptimizingPrompt = false,
                    subType = null,
                    mode = MvAgentMode.FAST,
                    customImageModelId = 108,
                    customVideoModelId = 110,
                    seedanceAuthorizationPhase = AgreementStatus.UNKNOWN,
                    openSeedanceAgreementAfterStatus = false,
                    submitAfterSeedanceAuthorization = false,
                    autoMode = true,
                    aspectRatio = AspectRatio.SIXTEEN_BY_NINE,
                    resolution = MvResolution.P720,
                    characterSlotA = CharacterSlot.EMPTY,
                    characterSlotB = CharacterSlot.EMPTY,
                    isPublic = true, removeWatermark = false,
                    hasExplicitPublicVisibility = false,
                    hasExplicitRemoveWatermark = false,
                    hasExplicitAutoMode = false,
                    isSubmitting = false,
                    errorMessage = null,
                    isAnalyzing = false,
                    privateHintShown = false
                )
                // mode is read from the old state, before the reset to FAST, so navigation reports
                // the mode that was used. agentKind is the lowercased enum name and createType is
                // the session type's toString, both taken from FastCreateProductPolicy.
                TerminalResult(
                    newState,
                    listOf(
                        MvAgentSideEffect.NavigateToGeneration(
                            taskId = intent.taskId,
                            mode = state.mode,
                            prompt = prompt,
                            fastAgentInitialized = true,
                            agentKind = FastCreateProductPolicy.agentKind(createProduct).name.lowercase(),
                            createType = FastCreateProductPolicy.sessionType(createProduct).toString()
                        )
                    )
                )
            }

            // A blocked fast submit only releases the submitting flag. No message is shown here,
            // and all inputs are kept.
            MvAgentResultIntent.FastSubmitBlocked -> TerminalResult(
                state.copy(isSubmitting = false)
            )

            is MvAgentResultIntent.SubmitFailed -> {
                // 提交失败时保留用户输入
                TerminalResult(
                    state.copy(
                        isSubmitting = false,
                        errorMessage = intent.error
                    ),
                    listOf(MvAgentSideEffect.ShowError(intent.error))
                )
            }

            is MvAgentResultIntent.AnalysisCompleted -> TerminalResult(
                state.copy(isAnalyzing = false)
            )

            is MvAgentResultIntent.SeedanceAuthorizationStatusLoaded -> {
                // Drops stale status replies. The reply is ignored if the user has logged out, if
                // the reply belongs to another userId, or if the phase has left CHECKING, for
                // example after SelectMode reset it to UNKNOWN while the load was running.
                if (
                    !state.isLoggedIn ||
                    intent.userId != state.userId ||
                    state.seedanceAuthorizationPhase != AgreementStatus.CHECKING
                ) {
                    TerminalResult(state)
                } else {
                    // Authorization counts as satisfied when the account does not need it or
                    // already has it. For example, required=false gives satisfied whatever
                    // authorized is, while required=true with authorized=false gives not
                    // satisfied.
                    val satisfied = !intent.required || intent.authorized
                    // The agreement opens on its own only if some action was waiting for this
                    // reply. ApplyCustomModels sets openSeedanceAgreementAfterStatus and Submit
                    // sets submitAfterSeedanceAuthorization. A background load started by
                    // SetUserSession sets neither flag, so it opens nothing.
                    val shouldOpenAgreement =
                        !satisfied && (
                            state.openSeedanceAgreementAfterStatus ||
                                state.submitAfterSeedanceAuthorization
                            )
                    // Both outcomes clear the open-after flag, because the reply has been handled.
                    // Only the submit flag can survive.
                    val newState = state.copy(
                        seedanceAuthorizationPhase = if (satisfied) {
                            AgreementStatus.SATISFIED
                        } else {
                            AgreementStatus.REQUIRED
                        },
                        openSeedanceAgreementAfterStatus = false,
                        submitAfterSeedanceAuthorization = if (satisfied) {
                            false
                        } else {
                            // When authorization is still required, the pending submit is kept. A
                            // later successful confirmation can then emit
                            // ResumeSubmitAfterSeedanceAuthorization.
                            state.submitAfterSeedanceAuthorization
                        }
                    )
                    // The side effects are chosen from the old state's flags, not from newState,
                    // whose flags may already be cleared.
                    TerminalResult(
                        newState,
                        when {
                            // This branch must be tested before the plain satisfied branch, or a
                            // submit waiting on the check would be dismissed without resuming.
                            satisfied && state.submitAfterSeedanceAuthorization -> {
                                listOf(
                                    MvAgentSideEffect.DismissSeedanceAuthorizationAgreement,
                                    MvAgentSideEffect.ResumeSubmitAfterSeedanceAuthorization
                                )
                            }
                            satisfied -> {
                                listOf(MvAgentSideEffect.DismissSeedanceAuthorizationAgreement)
                            }
                            // For example, required=true and authorized=false with a waiting
                            // submit give phase REQUIRED and ShowSeedanceAuthorizationAgreement.
                            // The same reply with neither flag set gives REQUIRED and no effect,
                            // and the agreement is shown later when Submit finds the REQUIRED
                            // phase.
                            shouldOpenAgreement -> {
                                listOf(MvAgentSideEffect.ShowSeedanceAuthorizationAgreement)
                            }
                            else -> emptyList()
                        }
                    )
                }
            }

            is MvAgentResultIntent.SeedanceAuthorizationStatusFailed -> {
                // The same staleness guard as for a loaded status: logged in, same userId, phase
                // still CHECKING.
                if (
                    !state.isLoggedIn ||
                    intent.userId != state.userId ||
                    state.seedanceAuthorizationPhase != AgreementStatus.CHECKING
                ) {
                    TerminalResult(state)
                } else {
                    // An error is shown only if a user action was waiting on the check. A failed
                    // background load stays silent.
                    val shouldNotify =
                        state.openSeedanceAgreementAfterStatus || state.submitAfterSeedanceAuthorization
                    // The phase falls back to UNKNOWN rather than REQUIRED, so the next Submit or
                    // ApplyCustomModels starts a new status load. Both pending flags are dropped,
                    // so nothing resumes on its own.
                    TerminalResult(
                        state.copy(
                            seedanceAuthorizationPhase = AgreementStatus.UNKNOWN,
                            openSeedanceAgreementAfterStatus = false,
                            submitAfterSeedanceAuthorization = false
                        ),
                        if (shouldNotify) {
                            listOf(
                                MvAgentSideEffect.ShowErrorRes(
                                    R.string.mv_seedance_authorization_check_failed
                                )
                            )
                        } else {
                            emptyList()
                        }
                    )
                }
            }

            is MvAgentResultIntent.SeedanceAuthorizationConfirmed -> {
                // CONFIRMING is set only by ConfirmSeedanceAuthorization, so a confirmation reply
                // is accepted only after that intent and only for the same logged-in user.
                if (
                    !state.isLoggedIn ||
                    intent.userId != state.userId ||
                    state.seedanceAuthorizationPhase != AgreementStatus.CONFIRMING
                ) {
                    TerminalResult(state)
                } else if (!intent.confirmed) {
                    // A confirmation the server did not accept returns the phase to REQUIRED so
                    // the user can try again. submitAfterSeedanceAuthorization is left as it was,
                    // so a later successful confirmation still resumes a pending submit.
                    TerminalResult(
                        state.copy(
                            seedanceAuthorizationPhase = AgreementStatus.REQUIRED
                        ),
                        listOf(
                            MvAgentSideEffect.ShowErrorRes(
                                R.string.mv_seedance_authorization_confirm_failed
                            )
                        )
                    )
                } else {
                    // Read before the copy below clears the flag.
                    val shouldResume = state.submitAfterSeedanceAuthorization
                    TerminalResult(
                        state.copy(
                            seedanceAuthorizationPhase = AgreementStatus.SATISFIED,
                            openSeedanceAgreementAfterStatus = false,
                            submitAfterSeedanceAuthorization = false
                        ),
                        buildList {
                            // The agreement is dismissed before the submit is resumed, so that
                            // order is kept in the effect list.
                            add(MvAgentSideEffect.DismissSeedanceAuthorizationAgreement)
                            // Without a pending submit, for example when the agreement was opened
                            // from ApplyCustomModels, confirmation only closes the sheet.
                            if (shouldResume) {
                                add(MvAgentSideEffect.ResumeSubmitAfterSeedanceAuthorization)
                            }
                        }
                    )
                }
            }

            is MvAgentResultIntent.SeedanceAuthorizationConfirmFailed -> {
                // The same guard as for a confirmation, requiring the CONFIRMING phase.
                if (
                    !state.isLoggedIn ||
                    intent.userId != state.userId ||
                    state.seedanceAuthorizationPhase != AgreementStatus.CONFIRMING
                ) {
                    TerminalResult(state)
                } else {
                    // A failed confirmation call goes back to REQUIRED, keeps both pending flags,
                    // and shows the error text carried by the intent.
                    TerminalResult(
                        state.copy(
                            seedanceAuthorizationPhase = AgreementStatus.REQUIRED
                        ),
                        listOf(MvAgentSideEffect.ShowError(intent.error))
                    )
                }
            }

            else -> TerminalResult(state)
        }

    /**
     * Holds the reducer functions. They read only their arguments and keep no state of their own.
     */
    private companion object {
        /**
         * Returns a ReduceResult made of the new state, an optional command and a list of side
         * effects. The store's reduceUser and the ResolutionWarningContinue branch below both call
         * it.
         */
        fun reduceUserIntent(state: MvAgentState, intent: UserIntent): ReduceResult<MvAgentState> {
            // Any user intent not listed falls through to the final else and leaves the state
            // unchanged.
            return when (intent) {
                is MvAgentUserIntent.SetFastCapabilities ->
                    ReduceResult(state.copy(capabilities = intent.capabilities))
                is MvAgentUserIntent.SelectMusic ->
                    ReduceResult(
                        state.copy(
                            selectedMusic = intent.music,
                            fastMusicHandoff = FastMusicHandoffState(),
                            isAnalyzing = false
                        )
                    )
                is MvAgentUserIntent.MusicPicked -> ReduceResult(
                    state.copy(
                        selectedMusic = intent.music,
                        fastMusicHandoff = FastMusicHandoffState(),
                        musicTrimRange = intent.trimRange,
                        errorMessage = null,
                        isAnalyzing = false
                    )
                )

                is MvAgentUserIntent.FastMusicHandoffChanged -> {
                    // The whole handoff state is stored. errorMessage is replaced by the handoff's
                    // own error, so a handoff with no error clears an earlier message. isAnalyzing
                    // mirrors isBusy, and Submit refuses to run while it is true.
                    val handoff = intent.state
                    // While the handoff is busy, the selected music and trim range are dropped.
                    val selectedMusic = if (handoff.isBusy) null else state.selectedMusic
                    val trimRange = if (handoff.isBusy) null else state.musicTrimRange
                    // The copy runs on every handoff change, busy or not. When the handoff is
                    // idle, the existing music and trim range are kept as they are.
                    ReduceResult(
                        state.copy(
                            selectedMusic = selectedMusic,
                            fastMusicHandoff = handoff,
                            musicTrimRange = trimRange,
                            errorMessage = handoff.errorMessage,
                            isAnalyzing = handoff.isBusy
                        )
                    )
                }

                is MvAgentUserIntent.UpdatePrompt ->
                    ReduceResult(state.copy(prompt = intent.prompt, optimizedPrompt = null))

                is MvAgentUserIntent.SetDefaultPrompt ->
                    ReduceResult(state.copy(defaultPrompt = intent.prompt.ifBlank { "create a mv" }))

                is MvAgentUserIntent.RemovePromptResource -> {
                    // Remove the resource from its source slot.
                    val newState = MvAgentResourceHelper.withResourceSlot(state, intent.sourceSlot, intent.resourceId)
                    // The slot update lives in MvAgentResourceHelper, and its result replaces the
                    // state with no side effect.
                    ReduceResult(newState)
                }

                is MvAgentUserIntent.OptimizePrompt -> {
                    // A pending optimized text is optimized again in preference to the raw prompt.
                    // For example, prompt "city night" with optimizedPrompt null sends "city
                    // night".
                    val currentText = state.optimizedPrompt ?: state.prompt
                    // A blank text, or one of spaces only, issues no command and shows no message.
                    if (currentText.isBlank()) {
                        ReduceResult(state)
                    } else {
                        // The busy flag stays set until reduceResult receives PromptOptimized,
                        // PromptOptimizeFailed or PromptOptimizeCancelled. Each of those clears
                        // it.
                        ReduceResult(
                            state = state.copy(isOptimizingPrompt = true),
                            command = MvAgentCommand.OptimizePrompt(currentText)
                        )
                    }
                }

                is MvAgentUserIntent.SelectSubType ->
                    ReduceResult(state.copy(subType = intent.subType))

                is MvAgentUserIntent.SetCreateProduct ->
                    ReduceResult(state.copy(createProduct = intent.product))

                is MvAgentUserIntent.SelectMode -> {
                    // Fast mode is not available for Dance.
                    if (state.createProduct == FastCreateProduct.DANCE &&
                        intent.mode == MvAgentMode.FAST
                    ) {
                        // Choosing FAST while the product is DANCE is ignored silently, and the
                        // mode is left as it was.
                        ReduceResult(state)
                    } else if (!state.canOpenFast) {
                        // Without fast capability no mode can be chosen, CUSTOM included, and no
                        // message is shown.
                        ReduceResult(state)
                    } else {
                    // The checks run in order, so a logged-out user always sees the login prompt,
                    // even when asking for CUSTOM without premium.
                    when {
                        // The login prompt carries the mode that was requested.
                        !state.isLoggedIn -> ReduceResult(
                            state,
                            sideEffects = listOf(MvAgentSideEffect.ShowModelLoginRequired(intent.mode))
                        )

                        // A non-premium user asking for CUSTOM gets the subscription sheet for the
                        // CUSTOM feature, and the mode does not change.
                        intent.mode == MvAgentMode.CUSTOM && !state.isPremium -> ReduceResult(
                            state,
                            sideEffects = listOf(
                                MvAgentSideEffect.ShowSubscriptionRequired(
                                    SubscriptionFeature.CUSTOM
                                )
                            )
                        )

                        // Choosing CUSTOM does not set the mode here. It only opens the model
                        // picker, and the switch happens in ApplyCustomModels once models are
                        // picked.
                        intent.mode == MvAgentMode.CUSTOM -> ReduceResult(
                            state,
                            sideEffects = listOf(MvAgentSideEffect.OpenCustomModelPicker)
                        )

                        else -> ReduceResult(
                            state.copy(
                                mode = intent.mode,
                                seedanceAuthorizationPhase = AgreementStatus.UNKNOWN,
                                openSeedanceAgreementAfterStatus = false,
                                submitAfterSeedanceAuthorization = false
                            ),
                            sideEffects = listOf(MvAgentSideEffect.DismissSeedanceAuthorizationAgreement)
                        )
                    }
                }

                }

                is MvAgentUserIntent.ApplyCustomModels -> when {
                    // ApplyCustomModels repeats the login and premium gates of SelectMode, because
                    // it can be reached without going through SelectMode.
                    !state.isLoggedIn -> ReduceResult(
                        state,
                        sideEffects = listOf(
                            MvAgentSideEffect.ShowModelLoginRequired(MvAgentMode.CUSTOM)
                        )
                    )

                    // Non-premium users get the CUSTOM subscription sheet, and the chosen models
                    // are not stored.
                    !state.isPremium -> ReduceResult(
                        state,
                        sideEffects = listOf(
                            MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.CUSTOM)
                        )
                    )

                    else -> {
                        // If FastCreateModelSelection.custom throws for this pair of ids, the
                        // whole reducer returns the unchanged state early, with no message.
                        val selection = runCatching {
                            FastCreateModelSelection.custom(intent.imageModelId, intent.videoModelId)
                        }.getOrNull() ?: return ReduceResult(state)
                        // The pair is checked against the current aspect ratio and resolution. A
                        // non-null result is an error text, which is shown while the mode and
                        // model ids stay unchanged.
                        val error = FastCreateModelCatalog.validate(
                            selection = selection,
                            aspectRatio = state.aspectRatio.value,
                            resolution = state.resolution.value
                        )
                        if (error != null) {
                            ReduceResult(
                                state,
                                sideEffects = listOf(MvAgentSideEffect.ShowError(error))
                            )
                        } else {
                            // The candidate already holds CUSTOM and the new ids, so
                            // needsSeedanceAuthorization below is evaluated for the models being
                            // applied, not for the old ones.
                            val candidate = state.copy(
                                mode = MvAgentMode.CUSTOM,
                                customImageModelId = intent.imageModelId,
                                customVideoModelId = intent.videoModelId
                            )
                            if (!candidate.needsSeedanceAuthorization) {
                                // If the new models need no authorization, any earlier
                                // authorization progress is reset and a sheet that may be open is
                                // dismissed.
                                ReduceResult(
                                    candidate.copy(
                                        seedanceAuthorizationPhase = AgreementStatus.UNKNOWN,
                                        openSeedanceAgreementAfterStatus = false,
                                        submitAfterSeedanceAuthorization = false
                                    ),
                                    sideEffects = listOf(
                                        MvAgentSideEffect.DismissSeedanceAuthorizationAgreement
                                    )
                                )
                            } else {
                                when (candidate.seedanceAuthorizationPhase) {
                                    // The status is not known yet, so a load starts.
                                    // openSeedanceAgreementAfterStatus makes the status reply open
                                    // the agreement if it is required.
                                    AgreementStatus.UNKNOWN -> ReduceResult(
                                        candidate.copy(
                                            seedanceAuthorizationPhase = AgreementStatus.CHECKING,
                                            openSeedanceAgreementAfterStatus = true
                                        ),
                                        sideEffects = listOf(
                                            MvAgentSideEffect.LoadSeedanceAuthorizationStatus
                                        )
                                    )

                                    // A load is already running, so only the open-after flag is
                                    // set. No second load is started.
                                    AgreementStatus.CHECKING -> ReduceResult(
                                        candidate.copy(openSeedanceAgreementAfterStatus = true)
                                    )

                                    // The status is already known to be required, so the agreement
                                    // opens straight away and no open-after flag is needed.
                                    AgreementStatus.REQUIRED -> ReduceResult(
                                        candidate.copy(openSeedanceAgreementAfterStatus = false),
                                        sideEffects = listOf(
                                            MvAgentSideEffect.ShowSeedanceAuthorizationAgreement
                                        )
                                    )

                                    else -> ReduceResult(candidate)
                                }
                            }
                        }
                    }
                }

                // Starts the confirmation call for the agreement. Its reply arrives as
                // SeedanceAuthorizationConfirmed or SeedanceAuthorizationConfirmFailed.
                MvAgentUserIntent.ConfirmSeedanceAuthorization -> {
                    // Accepted only while the phase is REQUIRED, so repeated taps during
                    // CONFIRMING, or taps after SATISFIED, do nothing.
                    if (state.seedanceAuthorizationPhase != AgreementStatus.REQUIRED) {
                        ReduceResult(state)
                    } else {
                        // The CONFIRMING phase is what lets the confirmation reply through the
                        // guard in reduceResult.
                        ReduceResult(
                            state.copy(
                                seedanceAuthorizationPhase = AgreementStatus.CONFIRMING,
                                openSeedanceAgreementAfterStatus = false
                            ),
                            sideEffects = listOf(
                                MvAgentSideEffect.ConfirmSeedanceAuthorization
                            )
                        )
                    }
                }

                // Closing the agreement drops both pending actions but keeps the phase. A later
                // Submit in REQUIRED therefore shows the agreement again.
                MvAgentUserIntent.DismissSeedanceAuthorization ->
                    ReduceResult(
                        state.copy(
                            openSeedanceAgreementAfterStatus = false,
                            submitAfterSeedanceAuthorization = false
                        )
                    )

                is MvAgentUserIntent.ToggleAutoMode ->
                    ReduceResult(state.copy(autoMode = intent.auto, hasExplicitAutoMode = true))

                is MvAgentUserIntent.SetAspectRatio ->
                    ReduceResult(state.copy(aspectRatio = intent.ratio))

                is MvAgentUserIntent.SetResolution -> {
                    // Only CUSTOM mode validates the new resolution against the chosen models.
                    // Other modes store any resolution without a check.
                    if (state.mode == MvAgentMode.CUSTOM) {
                        // The check uses the new resolution with the current aspect ratio and the
                        // state's current model selection.
                        val error = FastCreateModelCatalog.validate(
                            selection = state.toModelSelection(),
                            aspectRatio = state.aspectRatio.value,
                            resolution = intent.resolution.value
                        )
                        if (error != null) {
                            // A rejected resolution shows the error text and keeps the previous
                            // resolution.
                            return ReduceResult(
                                state,
                                sideEffects = listOf(MvAgentSideEffect.ShowError(error))
                            )
                        }
                    }
                    // Reached when the mode is not CUSTOM, or when validation returned no error.
                    ReduceResult(state.copy(resolution = intent.resolution))
                }

                is MvAgentUserIntent.ApplyCharacterSlots -> ReduceResult(
                    state.copy(
                        characterSlotA = intent.slotA,
                        characterSlotB = intent.slotB
                    )
                )

                is MvAgentUserIntent.ClearCharacters -> ReduceResult(
                    state.copy(
                        characterSlotA = CharacterSlot.EMPTY,
                        characterSlotB = CharacterSlot.EMPTY
                    )
                )

                is MvAgentUserIntent.SetPublic -> {
                    // Only the switch to private is gated. A non-premium user can always set
                    // public, and a premium user can set either.
                    if (!state.isPremium && !intent.isPublic) {
                        ReduceResult(
                            state,
                            sideEffects = listOf(
                                MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.PUBLIC)
                            )
                        )
                    } else {
                        // MvPublicVisibility.resolve decides the stored value. The explicit flag
                        // makes SetUserSession keep this choice instead of the session's
                        // preference.
                        ReduceResult(
                            state.copy(
                                isPublic = MvPublicVisibility.resolve(state.isPremium, intent.isPublic),
                                hasExplicitPublicVisibility = true
                            )
                        )
                    }
                }

                is MvAgentUserIntent.SetPrivateHintShown ->
                    ReduceResult(state.copy(privateHintShown = true))

                is MvAgentUserIntent.SetUserSession -> {
                    // userChanged is true when a logged-out store logs in, or when a logged-in
                    // store receives a different userId. Logging out gives false, and a repeat of
                    // the same user gives false.
                    val userChanged = intent.isLoggedIn &&
                        (!state.isLoggedIn || state.userId != intent.userId)
                    // Non-premium accounts are always public. For a premium account, an explicit
                    // local choice is kept, or else the session's preferredPublicVisibility is
                    // used. For example, premium with no explicit choice and preferred=false gives
                    // private.
                    val nextPublic = when {
                        !intent.isPremium -> true
                        state.hasExplicitPublicVisibility -> state.isPublic
                        else -> intent.preferredPublicVisibility
                    }
                    // An explicit ToggleAutoMode wins over the session's preferredAutoMode, and
                    // that choice is kept across user changes.
                    val nextAutoMode = if (state.hasExplicitAutoMode) {
                        state.autoMode
                    } else {
                        intent.preferredAutoMode
                    }
                    // An explicit watermark choice counts only while the account is premium.
                    // Losing premium drops the choice, and it is not restored if premium returns.
                    val keepRemoveWatermarkChoice = intent.isPremium && state.hasExplicitRemoveWatermark
                    // Non-premium gives false. Premium with an explicit choice keeps that choice.
                    // Premium otherwise defaults to true, so a new premium session removes the
                    // watermark.
                    val nextRemoveWatermark = when {
                        !intent.isPremium -> false
                        keepRemoveWatermarkChoice -> state.removeWatermark
                        else -> true
                    }
                    // Pending agreement/submit flags survive only for the same logged-in user.
                    val keepPendingFlags = !userChanged && intent.isLoggedIn
                    // Each session field is replaced on every call, and userId is kept only while
                    // logged in.
                    ReduceResult(
                        state.copy(
                            seedanceAuthorizationPhase = when {
                                // Logging out forgets the authorization phase.
                                !intent.isLoggedIn -> AgreementStatus.UNKNOWN
                                // A new user starts in CHECKING, to match the
                                // LoadSeedanceAuthorizationStatus effect emitted below when the
                                // new userId is non-null.
                                userChanged -> AgreementStatus.CHECKING
                                else -> state.seedanceAuthorizationPhase
                            },
                            openSeedanceAgreementAfterStatus = if (keepPendingFlags) {
                                // The same user is still logged in, so a pending open-agreement
                                // request stays valid.
                                state.openSeedanceAgreementAfterStatus
                            } else {
                                false
                            },
                            submitAfterSeedanceAuthorization = if (keepPendingFlags) {
                                // The same user is still logged in, so a submit waiting on
                                // authorization can still resume.
                                state.submitAfterSeedanceAuthorization
                            } else {
                                false
                            },
                            // Explicit local choices win over the session's persisted preferences;
                            // non-premium accounts cannot remove the watermark or stay private.
                            autoMode = nextAutoMode,
                            isPublic = nextPublic,
                            removeWatermark = nextRemoveWatermark,
                            hasExplicitPublicVisibility = intent.isPremium && state.hasExplicitPublicVisibility,
                            hasExplicitRemoveWatermark = keepRemoveWatermarkChoice,
                            isLoggedIn = intent.isLoggedIn,
                            userId = intent.userId.takeIf { intent.isLoggedIn },
                            isPremium = intent.isPremium,
                            credits = intent.credits
                        ),
                        sideEffects = buildList {
                            // A sheet opened for the previous user, or for a logged-out store, is
                            // closed.
                            if (userChanged || !intent.isLoggedIn) {
                                add(MvAgentSideEffect.DismissSeedanceAuthorizationAgreement)
                            }
                            // The status is loaded only for a new user with a non-null id. The
                            // result is then accepted by the userId guard in reduceResult.
                            if (userChanged && intent.userId != null) {
                                add(MvAgentSideEffect.LoadSeedanceAuthorizationStatus)
                            }
                        }
                    )
                }

                is MvAgentUserIntent.ToggleRemoveWatermark -> when {
                    // A logged-out user is sent to the general auth screen, not to the
                    // subscription sheet.
                    !state.isLoggedIn -> ReduceResult(
                        state,
                        sideEffects = listOf(MvAgentSideEffect.ShowAuth)
                    )

                    // For a premium user the toggle flips the value and marks it explicit, so
                    // SetUserSession keeps it.
                    state.isPremium -> ReduceResult(
                        state.copy(
                            removeWatermark = !state.removeWatermark,
                            hasExplicitRemoveWatermark = true
                        )
                    )

                    else -> ReduceResult(
                        state,
                        sideEffects = listOf(
                            MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.WATERMARK)
                        )
                    )
                }

                is MvAgentUserIntent.Submit -> {
                    // The gates run top to bottom and the first match wins. For example, a
                    // logged-out user with 0 credits sees the login prompt, not the pricing sheet,
                    // and a user still analyzing music sees the wait message before any login
                    // check.
                    when {
                        // Without fast capability the generic submit-failed message is shown.
                        !state.canOpenFast ->
                            ReduceResult(
                                state,
                                sideEffects = listOf(MvAgentSideEffect.ShowErrorRes(R.string.mv_submit_failed))
                            )
                        // Submitting is refused while music analysis or a busy handoff has
                        // isAnalyzing set.
                        state.isAnalyzing ->
                            ReduceResult(
                                state,
                                sideEffects = listOf(
                                    MvAgentSideEffect.ShowErrorRes(R.string.mv_agent_music_analyzing_wait)
                                )
                            )
                        // Logged-out users see the login prompt before any credit check, because
                        // credits come from the session.
                        !state.isLoggedIn ->
                            ReduceResult(
                                state,
                                sideEffects = listOf(MvAgentSideEffect.ShowLoginRequired)
                            )
                        // CUSTOM mode needs premium at submit time as well, for example after
                        // premium ends while CUSTOM is still selected.
                        !state.isPremium && state.mode == MvAgentMode.CUSTOM ->
                            ReduceResult(
                                state,
                                sideEffects = listOf(
                                    MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.CUSTOM)
                                )
                            )
                        // With zero credits, premium users get the boost pack sheet and others get
                        // the pricing sheet.
                        state.credits == 0 -> {
                            ReduceResult(
                                state,
                                sideEffects = listOf(
                                    if (state.isPremium) MvAgentSideEffect.ShowBoostPackSheet
                                    else MvAgentSideEffect.ShowPricingSheet
                                )
                            )
                        }
                        // With some credits but fewer than estimatedCredits, both numbers are
                        // shown. For example, 3 credits against an estimate of 5 shows 5 and 3.
                        state.credits < state.estimatedCredits -> {
                            ReduceResult(
                                state,
                                sideEffects = listOf(
                                    MvAgentSideEffect.ShowInsufficientCredits(
                                        state.estimatedCredits,
                                        state.credits
                                    )
                                )
                            )
                        }
                        // When isReadyToSubmit is false, a missing song gets its own message.
                        // Other causes fall back to the generic failure message.
                        !state.isReadyToSubmit -> {
                            val msgRes = when {
                                state.selectedMusic == null -> R.string.mv_submit_pick_song_first
                                state.isAnalyzing -> R.string.mv_agent_music_analyzing_wait
                                else -> R.string.mv_submit_failed
                            }
                            ReduceResult(
                                state,
                                sideEffects = listOf(MvAgentSideEffect.ShowErrorRes(msgRes))
                            )
                        }
                        // The authorization gate runs last, after credits and readiness, so the
                        // agreement is not offered for a submit that would fail anyway.
                        state.needsSeedanceAuthorization -> when (state.seedanceAuthorizationPhase) {
                            // The submit waits on a status load. openSeedanceAgreementAfterStatus
                            // stays false, because the submit flag alone makes the reply show the
                            // agreement or resume the submit.
                            AgreementStatus.UNKNOWN -> ReduceResult(
                                state.copy(
                                    seedanceAuthorizationPhase = AgreementStatus.CHECKING,
                                    openSeedanceAgreementAfterStatus = false,
                                    submitAfterSeedanceAuthorization = true
                                ),
                                sideEffects = listOf(
                                    MvAgentSideEffect.LoadSeedanceAuthorizationStatus
                                )
                            )

                            // The pending submit is recorded, and the load effect is issued again
                            // even though a check is already running.
                            AgreementStatus.CHECKING -> ReduceResult(
                                state.copy(
                                    submitAfterSeedanceAuthorization = true
                                ),
                                sideEffects = listOf(
                                    MvAgentSideEffect.LoadSeedanceAuthorizationStatus
                                )
                            )

                            // The agreement is shown. When the user confirms it, the Confirmed
                            // reply emits ResumeSubmitAfterSeedanceAuthorization.
                            AgreementStatus.REQUIRED -> ReduceResult(
                                state.copy(
                                    submitAfterSeedanceAuthorization = true
                                ),
                                sideEffects = listOf(
                                    MvAgentSideEffect.ShowSeedanceAuthorizationAgreement
                                )
                            )

                            // A confirmation is in flight, so the submit is only queued, and it
                            // resumes when the confirmation succeeds.
                            AgreementStatus.CONFIRMING -> {
                                ReduceResult(state.copy(submitAfterSeedanceAuthorization = true))
                            }

                            else -> reduceSubmit(state)
                        }
                        else -> {
                            // No authorization is needed, so the submit goes straight to
                            // reduceSubmit. A needed authorization in SATISFIED reaches
                            // reduceSubmit through the else branch above.
                            reduceSubmit(state)
                        }
                    }
                }

                is MvAgentUserIntent.SetResolutionWarningDismissed ->
                    ReduceResult(state.copy(resolutionWarningDismissed = intent.dismissed))

                is MvAgentUserIntent.ResolutionWarningContinue -> {
                    // This path runs Submit with every gate in it. The dismissed flag is written
                    // into state before Submit, so the returned state carries it.
                    val afterPersist = if (intent.dontShowAgain) {
                        // The dismissed flag is set before Submit runs, so the returned state
                        // carries it whether Submit succeeds or stops at a gate.
                        state.copy(resolutionWarningDismissed = true)
                    } else {
                        state
                    }
                    // A full Submit reduction on the adjusted state, including every gate and the
                    // authorization handling.
                    val reduced = reduceUserIntent(afterPersist, MvAgentUserIntent.Submit)
                    // The persist effect is appended even when Submit stops early, for example at
                    // a gate or on a prompt that is too long, so the "don't show again" choice is
                    // still saved.
                    if (intent.dontShowAgain) {
                        // PersistResolutionWarningDismissed is appended after Submit's own
                        // effects, so it comes last in the list.
                        reduced.copy(
                            sideEffects = reduced.sideEffects + MvAgentSideEffect.PersistResolutionWarningDismissed
                        )
                    } else {
                        // Without "don't show again" the result is exactly what Submit would
                        // return.
                        reduced
                    }
                }

                is MvAgentUserIntent.OpenMusicPicker ->
                    ReduceResult(
                        state,
                        sideEffects = listOf(MvAgentSideEffect.OpenMusicPicker)
                    )

                else ->
                    ReduceResult(state)
            }
        }

        /**
         * The guard repeats checks that Submit's gates have made. Missing music or no fast
         * capability returns the state unchanged with no message.
         */
        private fun reduceSubmit(state: MvAgentState): ReduceResult<MvAgentState> {
            // reduceSubmit is reached only from Submit, after its gates have run.
            val music = state.selectedMusic
            // Both checks return the state unchanged and show no message, so the user sees no
            // response.
            if (!state.canOpenFast || music == null) {
                // Nothing is marked as submitting, so the form stays editable.
                return ReduceResult(state)
            }

            // The length limit applies to the resolved text. A blank prompt is measured using
            // defaultPrompt, or the "create a mv" fallback.
            val prompt = resolvePrompt(state)

            // 端侧校验：聚合 prompt 长度
            if (prompt.length > 500) {
                // Over 500 characters the submit stops before isSubmitting is set, and the form
                // keeps its inputs.
                return ReduceResult(
                    state,
                    sideEffects = listOf(MvAgentSideEffect.ShowPromptTooLong)
                )
            }

            // Only the music's title is read here. The command below uses title, id and the other
            // fields of the same object.
            val musicTitle = music.title
            // Read once here and used for the trim end fallback below. The command's
            // durationSeconds reads it again through musicSelector.
            val musicDuration = music.durationMs
            // A selected sub type wins over the mode as the command's subType. For example,
            // subType null with mode FAST gives "fast". The raw mode is still sent separately as
            // mode.
            val mode = state.subType?.name?.lowercase() ?: state.mode.name.lowercase()
            // The resolved prompt is sent unchanged as the command's prompt.
            val aggregatedPrompt = prompt

            // The same music object, read again to fill the recentMusic track in the command.
            val musicSelector = music

            // Compute trim bounds: use trimRange if active, otherwise the full song (or 60s when unknown)
            val trimStartMs = state.musicTrimRange?.startMs ?: 0L
            // For example, no trim range with a 185000 ms song gives 0 to 185000. A duration of 0
            // or less gives 0 to 60000. A trim range of 10000 to 40000 is used as it is, and
            // hasExplicitMusicRegion is then true.
            val trimEndMs = state.musicTrimRange?.endMs
                ?: if (musicDuration > 0) musicDuration else 60000L

            // Mark submitting and clear the previous error
            val clearedState = state.copy(
                isSubmitting = true, errorMessage = null
            )

            // musicUrl and recentMusic.musicId carry the music id only when it parses as a Long.
            // Otherwise they are "" and null. lengthInSeconds is null when the duration is not
            // positive, for example 185000 ms gives 185.0.
            val command = MvAgentCommand.SubmitCreation(
                musicUrl = music.id.takeIf { it.toLongOrNull() != null } ?: "",
                prompt = aggregatedPrompt,
                subType = mode,
                mode = state.mode.name.lowercase(),
                imageModelId = state.toModelSelection().imageModelId,
                videoModelId = state.toModelSelection().videoModelId,
                aspectRatio = state.aspectRatio.value,
                resolution = state.resolution.value,
                isPublic = state.isPublic,
                removeWatermark = state.removeWatermark,
                characterImages = listOfNotNull(
                    state.characterSlotA.uploadedUri ?: state.characterSlotA.presetId?.let { "preset:$it" },
                    state.characterSlotB.uploadedUri ?: state.characterSlotB.presetId?.let { "preset:$it" }
                ),
                rangStartMs = trimStartMs,
                rangEndMs = trimEndMs,
                auto = state.autoMode,
                hasExplicitMusicRegion = state.musicTrimRange != null,
                recentMusic = FastMusicTrack(
                    identity = musicSelector.uniqueKey,
                    musicId = musicSelector.id.toLongOrNull(),
                    artist = musicSelector.artist,
                    coverUrl = musicSelector.coverUrl,
                    title = musicSelector.title,
                    audioUrl = musicSelector.url,
                    durationSeconds = musicSelector.durationMs
                        .takeIf { it > 0L }
                        ?.div(1_000.0),
                    sourceType = musicSelector.platform,
                    sourceId = musicSelector.sn,
                    platform = musicSelector.platform
                ),
                firstChatResources = listOfNotNull(
                    MvAgentResourceHelper.buildResource(
                        character = state.characterSlotA,
                        suffix = "A",
                        slot = FastResourceSourceSlot.REFERENCE_1,
                        role = FastResourceRoleKey.ROLE_A,
                        ordinal = 1
                    ),
                    MvAgentResourceHelper.buildResource(
                        character = state.characterSlotB,
                        suffix = "B",
                        slot = FastResourceSourceSlot.REFERENCE_2,
                        role = FastResourceRoleKey.ROLE_B,
                        ordinal = 2
                    )
                ),
                product = state.createProduct
            )
            // The returned state has isSubmitting set and the error cleared. SubmitSucceeded,
            // FastSubmitSucceeded, FastSubmitBlocked and SubmitFailed in reduceResult each clear
            // isSubmitting again. In characterImages an uploaded URI wins over a preset id, which
            // is sent as "preset:" followed by the id. A slot with neither value is left out, so
            // the list holds zero, one or two entries. The two firstChatResources from the helper
            // are filtered the same way.
            return ReduceResult(
                state = clearedState,
                command = command
            )
        }

        /** 解析 prompt：optimized 优先，否则 prompt，空则 fallback */
        fun resolvePrompt(state: MvAgentState): String =
            (state.optimizedPrompt ?: state.prompt)
                .ifBlank { state.defaultPrompt }
                .ifBlank { "create a mv" }
    }
}
