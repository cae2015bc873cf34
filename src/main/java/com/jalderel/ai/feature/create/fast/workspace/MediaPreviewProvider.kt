/*
 * Serves a media preview dialog as a no-argument callback whose behavior is fixed by an action
 * code given at construction. Code 0 reads parallel lists from the fragment's arguments and
 * returns one PreviewItem per URL. Each item carries a PreviewCard with a content identity, an
 * optional feedback target and preview permissions. Every other code steps the dialog, dismisses
 * it or hands the current card to the fragment's card callback, then returns Unit.
 */
package com.jalderel.ai.feature.create.fast.workspace

class MediaPreviewProvider(
    private val fragment: FastWorkspaceMediaPreviewDialogFragment,
    private val action: Int,
) : () -> Any? {
    /**
     * Returns a List of PreviewItem for action 0 and Unit for any other action, so callers must
     * know which action they constructed.
     */
    override fun invoke(): Any? {
        // Action 0 builds the preview items from the arguments; the others navigate, dismiss or forward the current card.
        if (action != 0) {
            // Codes 3, 6, 8 and 13, and any unlisted code including negative ones, fall through to
            // stepping back one item.
            when (action) {
                1, 4, 9, 11, 14 -> fragment.moveBy(1)
                2, 5, 7, 10, 12 -> fragment.dismiss()
                // Does nothing when there is no current item or no card callback is set.
                15 -> fragment.currentItem()?.let { item -> fragment.onCardAction?.invoke(item.card) }
                else -> fragment.moveBy(-1)
            }
            return Unit
        }
        // Throws if the fragment has no arguments bundle, while each absent list below simply
        // becomes empty.
        val arguments = fragment.requireArguments()
        // URLs decide the item count: the other lists are read at the same position, their entries
        // past the last URL are ignored, and a shorter list yields a default value at the missing
        // positions.
        val urls = arguments.getStringArrayList("urls").orEmpty()
        val titles = arguments.getStringArrayList("titles").orEmpty()
        val mediaTypes = arguments.getStringArrayList("media_types").orEmpty()
        val assetIds = arguments.getStringArrayList("asset_ids").orEmpty()
        val itemIds = arguments.getStringArrayList("item_ids").orEmpty()
        val flowIndexes = arguments.getStringArrayList("flow_indexes").orEmpty()
        val kinds = arguments.getStringArrayList("kinds").orEmpty()
        val itemIndexes = arguments.getIntegerArrayList("item_indexes").orEmpty()
        val versions = arguments.getIntegerArrayList("versions").orEmpty()
        val feedbackStepIds = arguments.getStringArrayList("feedback_step_ids").orEmpty()
        val feedbackTaskNames = arguments.getStringArrayList("feedback_task_names").orEmpty()
        val feedbackItemIds = arguments.getStringArrayList("feedback_item_ids").orEmpty()
        val feedbackItemIndexes = arguments.getIntegerArrayList("feedback_item_indexes").orEmpty()
        val feedbackAgentNames = arguments.getStringArrayList("feedback_agent_names").orEmpty()
        val feedbackContentTypes = arguments.getStringArrayList("feedback_content_types").orEmpty()
        val feedbackContentUrls = arguments.getStringArrayList("feedback_content_urls").orEmpty()
        val feedbackContentSummaries = arguments.getStringArrayList("feedback_content_summaries").orEmpty()
        val bodies = arguments.getStringArrayList("bodies").orEmpty()
        val thumbnails = arguments.getStringArrayList("thumbnails").orEmpty()
        val gridRows = arguments.getIntegerArrayList("grid_rows").orEmpty()
        val gridColumns = arguments.getIntegerArrayList("grid_columns").orEmpty()
        val statuses = arguments.getStringArrayList("statuses").orEmpty()
        // Booleans arrive as arrays, so they are turned into lists to use the same getOrElse
        // lookups.
        val canModify = arguments.getBooleanArray("can_modify")?.toList().orEmpty()
        val canRegenerate = arguments.getBooleanArray("can_regenerate")?.toList().orEmpty()
        val disabledReasons = arguments.getStringArrayList("disabled_reasons").orEmpty()
        return urls.mapIndexed { index, url ->
            val assetId = assetIds.getOrElse(index) { "" }
            val contentItemId = itemIds.getOrElse(index) { "" }
            val feedbackStepId = feedbackStepIds.getOrElse(index) { "" }
            // A feedback target exists only for a non-blank step id, and its stage comes from the
            // first matching prefix, so storyboard:frames:7 maps to STORYBOARD and an unmatched id
            // such as storyboard:other:1 maps to PROMPT. Missing feedback fields default to empty
            // strings or index 0, a blank agent name becomes storyboard_agent, and blank content
            // fields become null.
            val feedbackTarget = feedbackStepId.takeIf { it.isNotBlank() }
                ?.let { stepId ->
                    FastWorkspaceFeedbackTarget(
                        stage = when {
                            stepId.startsWith("storyboard:music-analysis:") -> StoryboardStage.MUSIC_ANALYSIS
                            stepId.startsWith("storyboard:style:") -> StoryboardStage.STYLE
                            stepId.startsWith("storyboard:creative-brief:") -> StoryboardStage.CREATIVE_BRIEF
                            stepId.startsWith("storyboard:reference-images:") -> StoryboardStage.REFERENCE_IMAGES
                            stepId.startsWith("storyboard:scene-plan:") -> StoryboardStage.SCENE_PLAN
                            stepId.startsWith("storyboard:frames:") -> StoryboardStage.STORYBOARD
                            stepId.startsWith("storyboard:video-clips:") -> StoryboardStage.VIDEO_CLIPS
                            stepId.startsWith("storyboard:final-video:") -> StoryboardStage.POST_PRODUCTION
                            else -> StoryboardStage.PROMPT
                        },
                        stepId = stepId,
                        stepTaskName = feedbackTaskNames.getOrElse(index) { "" },
                        itemId = feedbackItemIds.getOrElse(index) { "" },
                        itemIndex = feedbackItemIndexes.getOrElse(index) { 0 },
                        agentName = feedbackAgentNames.getOrElse(index) { "" }.ifBlank { "storyboard_agent" },
                        contentType = feedbackContentTypes.getOrElse(index) { "" }.takeIf { it.isNotBlank() },
                        contentUrl = feedbackContentUrls.getOrElse(index) { "" }.takeIf { it.isNotBlank() },
                        contentSummaryJson = feedbackContentSummaries.getOrElse(index) { "" }.takeIf { it.isNotBlank() },
                    )
                }
            // A blank flow index becomes null. A blank or unknown kind name becomes
            // SectionKind.OTHER instead of throwing. A missing item index is read as -1 and, like
            // any negative index, becomes null, while 0 is kept. A version of 0 or less becomes
            // null, so 3 stays 3 but 0 counts as unversioned.
            val source = FastWorkspaceContentIdentity(
                assetId = assetId,
                itemId = contentItemId,
                flowIndex = flowIndexes.getOrElse(index) { "" }.takeIf { it.isNotBlank() },
                kind = kinds.getOrElse(index) { "" }
                    .takeIf { it.isNotBlank() }
                    ?.let { runCatching { SectionKind.valueOf(it) }.getOrDefault(SectionKind.OTHER) }
                    ?: SectionKind.OTHER,
                itemIndex = itemIndexes.getOrElse(index) { -1 }.takeIf { it >= 0 },
                version = versions.getOrElse(index) { 0 }.takeIf { it > 0 },
                feedbackTarget = feedbackTarget,
            )
            // Titles and media types fall back to empty strings on the item, whereas the card
            // turns a blank body, thumbnail, media type or status into null. Grid sizes are kept
            // only when positive, so 0 becomes null, and they are set on both the card and the
            // item. Missing permission flags default to false.
            PreviewItem(
                url = url,
                title = titles.getOrElse(index) { "" },
                mediaType = mediaTypes.getOrElse(index) { "" },
                card = PreviewCard(
                    identity = source,
                    title = titles.getOrElse(index) { "" },
                    body = bodies.getOrNull(index)?.takeIf { it.isNotBlank() },
                    mediaUrl = url,
                    thumbnailUrl = thumbnails.getOrNull(index)?.takeIf { it.isNotBlank() },
                    mediaType = mediaTypes.getOrNull(index)?.takeIf { it.isNotBlank() },
                    gridRows = gridRows.getOrElse(index) { 0 }.takeIf { it > 0 },
                    gridColumns = gridColumns.getOrElse(index) { 0 }.takeIf { it > 0 },
                    status = statuses.getOrNull(index)?.takeIf { it.isNotBlank() },
                    previewActions = FastWorkspacePreviewActions(
                        disabledReason = disabledReasons.getOrNull(index)?.takeIf { it.isNotBlank() },
                        canModify = canModify.getOrElse(index) { false },
                        canRegenerate = canRegenerate.getOrElse(index) { false },
                    ),
                ),
                gridRows = gridRows.getOrElse(index) { 0 }.takeIf { it > 0 },
                gridColumns = gridColumns.getOrElse(index) { 0 }.takeIf { it > 0 },
            )
        }
    }
}
