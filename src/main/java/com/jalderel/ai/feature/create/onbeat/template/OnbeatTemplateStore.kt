/*
 * Turns screen intents into state changes plus fetch commands, and turns fetch results back into
 * state. reduceUser sets a loading flag and emits a command, or emits a navigation side effect.
 * reduceResult clears those flags and stores what arrived. Paging depends on the shared cursor,
 * hasMore and isLoadingMore fields. A label change resets the cursor and isLoadingMore, so a page
 * still in flight for the old label is dropped.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * hasMore starts true but cursor starts null, so LoadMore does nothing until a first
 * TemplatesLoaded supplies a cursor.
 */
class OnbeatTemplateStore :
    MviStore<OnbeatTemplateState>(
        initialState = OnbeatTemplateState(
            templates = emptyList(),
            effectLabels = emptyList(),
            selectedLabel = null,
            isLoadingLabels = false,
            isLoadingTemplates = false,
            error = null,
            cursor = null,
            hasMore = true,
            isLoadingMore = false,
            isLoggedIn = false,
            isPremium = false,
            credits = -1,
        ),
    ) {

    override fun reduceUser(
        state: OnbeatTemplateState,
        intent: UserIntent,
    ): ReduceResult<OnbeatTemplateState> =
        when (intent) {
            is TemplateUserIntent.LoadLabels ->
                ReduceResult(
                    state = state.copy(isLoadingLabels = true),
                    command = TemplateCommand.FetchLabels,
                )

            is TemplateUserIntent.LoadTemplates ->
                ReduceResult(
                    state = state.copy(isLoadingTemplates = true),
                    command = TemplateCommand.FetchTemplates(state.selectedLabel?.effectsTypeId),
                )

            is TemplateUserIntent.LoadMore -> {
                // The local copy lets the null check below cover the exact value passed as the
                // non-null anchor.
                val anchor = state.cursor
                // A further page is requested only when none is already loading, the last page
                // reported more, and a cursor exists. A cursor does not exist before the first
                // page, after SelectTag, or when the server returned none.
                if (!state.isLoadingMore && state.hasMore && anchor != null) {
                    ReduceResult(
                        state = state.copy(isLoadingMore = true),
                        command = TemplateCommand.FetchMore(state.selectedLabel?.effectsTypeId, anchor),
                    )
                } else {
                    // Unchanged state and no command, so repeated scroll triggers while a page
                    // loads are no-ops.
                    ReduceResult(state)
                }
            }

            is TemplateUserIntent.SelectTag -> {
                // A null label fetches with a null effectsTypeId. Clearing isLoadingMore here is
                // what makes reduceResult ignore a MoreTemplatesLoaded from the previous label.
                val label = intent.label
                ReduceResult(
                    state = state.copy(
                        selectedLabel = label,
                        templates = emptyList(),
                        isLoadingTemplates = true,
                        isLoadingMore = false,
                        cursor = null,
                    ),
                    command = TemplateCommand.FetchTemplates(label?.effectsTypeId),
                )
            }

            is TemplateUserIntent.SelectTemplate -> {
                // If the id is not in the loaded list, navigation still happens with an empty
                // coverUrl and a null musicId.
                val item = state.templates.find { it.id == intent.templateId }
                ReduceResult(
                    state = state,
                    sideEffects = listOf(
                        TemplateSideEffect.NavigateToParams(
                            templateId = intent.templateId,
                            coverUrl = item?.coverUrl ?: "",
                            defaultMaterialUrl = null,
                            defaultPrompt = "",
                            musicId = item?.musicId,
                        ),
                    ),
                )
            }

            is TemplateUserIntent.SetUserSession ->
                ReduceResult(
                    state = state.copy(
                        isLoggedIn = intent.isLoggedIn,
                        isPremium = intent.isPremium,
                        credits = intent.credits,
                    ),
                )

            else -> ReduceResult(state)
        }

    /**
     * LabelsLoaded keeps the first label for each labelName, so [A(id 1), A(id 2), B] becomes
     * [A(id 1), B]. LabelsFailed only clears its flag and records no error. TemplatesLoaded
     * replaces the list and also ends any page load. LoadFailed clears both template flags but
     * leaves isLoadingLabels untouched.
     */
    override fun reduceResult(
        state: OnbeatTemplateState,
        intent: ResultIntent,
    ): TerminalResult<OnbeatTemplateState> =
        when (intent) {
            is TemplateResultIntent.LabelsLoaded ->
                TerminalResult(
                    state = state.copy(
                        effectLabels = intent.labels.distinctBy { it.labelName },
                        isLoadingLabels = false,
                    ),
                )

            is TemplateResultIntent.LabelsFailed ->
                TerminalResult(
                    state = state.copy(
                        isLoadingLabels = false,
                    ),
                )

            is TemplateResultIntent.TemplatesLoaded ->
                TerminalResult(
                    state = state.copy(
                        templates = intent.templates,
                        isLoadingTemplates = false,
                        cursor = intent.cursor,
                        hasMore = intent.hasMore,
                        isLoadingMore = false,
                    ),
                )

            is TemplateResultIntent.MoreTemplatesLoaded ->
                // A page that arrives after the label changed no longer has a fetch in progress.
                if (!state.isLoadingMore) TerminalResult(state) else TerminalResult(
                    state = state.copy(
                        templates = state.templates + intent.templates,
                        cursor = intent.cursor,
                        hasMore = intent.hasMore,
                        isLoadingMore = false,
                    ),
                )

            is TemplateResultIntent.LoadFailed ->
                TerminalResult(
                    state = state.copy(
                        isLoadingTemplates = false,
                        isLoadingMore = false,
                        error = intent.error,
                    ),
                )

            else -> TerminalResult(state)
        }
}
