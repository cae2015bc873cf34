/*
 * Builds, on every bind, the full view tree for one group of agent message parts: a merged
 * reasoning block at the top and a collapsible activity card below it. bind splits the group's
 * parts, folds Activity parts that resolve to the same stage key into one row, and then renders a
 * header whose icon shows one summarised status, plus a details list with one timeline row per
 * part. Expansion state lives in the shared disclosureStore. The card is keyed by the bare group
 * id, and the reasoning block by a key scoped to the group. Clicks only call toggleExpanded on the
 * store and never change views directly. Review rows add action buttons that are gated by
 * canInteract and run FastOptionAction against this view.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import feedback.ClickFeedback
import app.shared.SharedHelpers
import java.util.Locale
import ui.TextViewUtils

/**
 * A vertical LinearLayout that owns no expansion state of its own. It reads expansion from
 * disclosureStore, reads presentation state through presentationContext each time it needs it, and
 * asks canInteract whether a review's buttons may act for a given message id.
 */
class FastAgentActivityView(
    context: Context,
    private val actions: FastAgentPartActions,
    private val canInteract: (String, FastMessagePart.Review) -> Boolean,
    internal val disclosureStore: MarkdownDisclosureStore,
    private val presentationContext: () -> FastAgentPresentationContext,
) : LinearLayout(context) {
    /**
     * Set first thing in bind. Reading it before the first bind throws
     * UninitializedPropertyAccessException. The header click listener reads it when the click
     * happens, so after a rebind a click toggles the newest group's id.
     */
    lateinit var boundItem: FastActivityGroup

    /** The chat view the review buttons act on. */
    val chatView: FastAgentChatView get() = actions.chatView

    /**
     * Children are stacked top to bottom: the reasoning block, an optional spacer, then the
     * activity card.
     */
    init {
        orientation = VERTICAL
    }

    /**
     * Rebuilds everything from scratch each call, so it is safe to call repeatedly with the same
     * or a different group. Nothing from the previous bind survives except what disclosureStore
     * holds.
     */
    fun bind(item: FastActivityGroup) {
        boundItem = item
        // Without this, each rebind would append a second copy of the reasoning block and the
        // card.
        removeAllViews()
        // Reasoning parts are drawn separately from everything else. Both filters keep the
        // original order of item.parts.
        val reasoningParts = item.parts.filterIsInstance<FastMessagePart.Reasoning>()
        val workflowParts = item.parts.filterNot { it is FastMessagePart.Reasoning }
        val activityParts = mutableListOf<FastMessagePart>()
        // Maps a normalised stage key to its index in activityParts. A later part with the same
        // key replaces the earlier entry in place, so a merged stage keeps the position of its
        // first appearance.
        val activityKeys = mutableMapOf<String, Int>()
        workflowParts.forEach { part ->
            if (part !is FastMessagePart.Activity) {
                activityParts += part
                return@forEach
            }
            // The key falls back in three steps: first the registry's stage key, then the trimmed,
            // lower-cased stage if it is not blank, then the trimmed, lower-cased name. For
            // example, stage " Build " with no registry match gives "build", and a blank stage
            // with name "Deploy" gives "deploy".
            val key = FastAgentStageRegistry
                .resolveStageKey(part.stage, part.name)
                ?: part.stage?.trim()?.lowercase(Locale.ROOT)?.takeIf(String::isNotBlank)
                ?: part.name.trim().lowercase(Locale.ROOT)
            val existingIndex = activityKeys[key]
            if (existingIndex == null) {
                activityKeys[key] = activityParts.size
                activityParts += part
            } else {
                val existing = activityParts[existingIndex] as FastMessagePart.Activity
                // The newest status wins, with one exception: a stage already COMPLETED stays
                // COMPLETED if a later part reports RUNNING. So COMPLETED then RUNNING gives
                // COMPLETED, while RUNNING then FAILED gives FAILED.
                val mergedStatus = if (
                    existing.status == FastActivityStatus.COMPLETED &&
                    part.status == FastActivityStatus.RUNNING
                ) {
                    existing.status
                } else {
                    part.status
                }
                // The merged row starts from the newer part. Its message falls back to the older
                // message, and its progress is the larger of the two non-null values. For example,
                // 40 and 25 give 40, null and 25 give 25, and two nulls give null.
                activityParts[existingIndex] = part.copy(
                    message = part.message ?: existing.message,
                    progressPercent = listOfNotNull(existing.progressPercent, part.progressPercent).maxOrNull(),
                    status = mergedStatus,
                )
            }
        }
        // Null when the group has no reasoning, which skips both the reasoning block and the
        // spacer below.
        val visibleReasoning = reasoningParts.takeIf(List<FastMessagePart.Reasoning>::isNotEmpty)
        // Run with the store as receiver, so isExpanded and expandedKeys below resolve against
        // disclosureStore.
        disclosureStore.run {
            // All reasoning parts collapse into one block. It takes the first part's id, joins the
            // texts with no separator, and counts as streaming if any single part is still
            // streaming.
            visibleReasoning?.let { parts ->
                val reasoning = FastMessagePart.Reasoning(
                    id = parts.first().id,
                    text = parts.joinToString(separator = "") { it.text },
                    streaming = parts.any(FastMessagePart.Reasoning::streaming),
                )
                // For example, group "g1" and reasoning id "r7" give "g1:reasoning:r7". The group
                // prefix keeps this key apart from the card's bare group-id key and from reasoning
                // in other groups.
                val key = "${item.groupId}:reasoning:${reasoning.id}"
                addView(
                    FastAgentReasoningView(context).apply {
                        // The streaming flag goes both to isExpanded and to toggleExpanded, so the
                        // store can treat a streaming block differently when it decides or flips
                        // expansion.
                        bind(
                            reasoning,
                            isExpanded(key, reasoning.streaming),
                        ) { disclosureStore.toggleExpanded(key, reasoning.streaming) }
                    },
                    createFullWidthParams(),
                )
            }
            // The card appears only when at least one non-reasoning part exists. A reasoning-only
            // group shows just the reasoning block.
            if (activityParts.isNotEmpty()) {
                if (visibleReasoning != null) {
                    // Adds the gap only when a reasoning block sits above the card.
                    addView(View(context), LinearLayout.LayoutParams(MATCH_PARENT, getDimensionPx(R.dimen.fast_space_md)))
                }
                val messageId = item.messageId
                // The card's expansion is looked up by the bare group id, and the header click
                // toggles that same key. boundItem is the same object as item at this point.
                val reasoningExpanded = boundItem.groupId in expandedKeys
                val card = FrameLayout(context).apply {
                    setBackgroundResource(R.drawable.bg_fast_agent_activity)
                    // Clips the bottom-anchored background image to the outline of the card's
                    // background drawable.
                    clipToOutline = true
                    val background = ImageView(context).apply {
                        setImageResource(R.drawable.img_agent_thinking)
                        scaleType = ImageView.ScaleType.FIT_XY
                        contentDescription = null
                    }
                    // The image keeps a fixed height and is pinned to the bottom edge. A card
                    // taller than that height leaves the top area uncovered by the image.
                    addView(
                        background,
                        FrameLayout.LayoutParams(
                            MATCH_PARENT,
                            getDimensionPx(R.dimen.fast_agent_activity_background_height),
                        ).apply { gravity = Gravity.BOTTOM },
                    )
                    addView(
                        LinearLayout(context).apply {
                            orientation = VERTICAL
                            // The content column is padded equally on all sides and sits above the
                            // background image in the FrameLayout.
                            setPadding(
                                getDimensionPx(R.dimen.fast_space_xl),
                                getDimensionPx(R.dimen.fast_space_xl),
                                getDimensionPx(R.dimen.fast_space_xl),
                                getDimensionPx(R.dimen.fast_space_xl),
                            )
                            val header = LinearLayout(context).apply {
                                gravity = Gravity.CENTER_VERTICAL
                                orientation = HORIZONTAL
                                isClickable = true
                                isFocusable = true
                                contentDescription = context.getString(R.string.fast_agent_toggle_activity)
                                // Selected state and the state description both mirror
                                // reasoningExpanded, so accessibility services announce expanded
                                // or collapsed for the toggle.
                                isSelected = reasoningExpanded
                                ViewCompat.setStateDescription(
                                    this,
                                    context.getString(
                                        if (reasoningExpanded) R.string.fast_workspace_prompt_expanded
                                        else R.string.fast_workspace_prompt_collapsed,
                                    ),
                                )
                                ClickFeedback.install(this)

                                // Read once for this header, so every status in the summary comes
                                // from the same presentation snapshot.
                                val presentation = presentationContext()
                                // One status per row, in row order, using the same mapping as
                                // resolveStatus.
                                val activityStatuses = activityParts.map { part ->
                                    when (part) {
                                        is FastMessagePart.Activity -> FastAgentStageRegistry
                                            .resolveActivityStatus(part, presentation)
                                        is FastMessagePart.Review -> FastActivityStatus.PENDING_REVIEW
                                        is FastMessagePart.Warning -> FastActivityStatus.WARNING
                                        is FastMessagePart.Error -> FastActivityStatus.FAILED
                                        is FastMessagePart.Finish -> FastActivityStatus.COMPLETED
                                        else -> FastActivityStatus.UNKNOWN
                                    }
                                }
                                // Only Activity parts whose stage key has an order index and whose
                                // status is not idle take part. The result is the status of the
                                // one with the largest order index. For example, stage index 1
                                // COMPLETED and stage index 3 RUNNING give RUNNING. On a tie,
                                // maxByOrNull keeps the first.
                                val highestActivityStageStatus = activityParts.mapNotNull { part ->
                                    if (part !is FastMessagePart.Activity) return@mapNotNull null
                                    val orderIndex = FastAgentStageRegistry
                                        .resolveStageKey(part.stage, part.name)
                                        ?.let(FastAgentStageRegistry::stageOrderIndex)
                                        ?: return@mapNotNull null
                                    val activityStatus = FastAgentStageRegistry
                                        .resolveActivityStatus(part, presentation)
                                    if (activityStatus in FastAgentStageRegistry.IDLE_STATUSES) null
                                    else orderIndex to activityStatus
                                }.maxByOrNull { (orderIndex, _) -> orderIndex }?.second
                                // This is used only when no ordered stage qualified. The first
                                // status found wins in this priority: FAILED, RUNNING, WARNING,
                                // CANCELLED, QUEUED, PENDING_REVIEW. COMPLETED is chosen only when
                                // every row is completed. Otherwise the last row's status is used.
                                // For example, [COMPLETED, PENDING] matches nothing, is not all
                                // completed, and so yields PENDING.
                                val headerStatus = highestActivityStageStatus
                                    ?: activityStatuses.firstOrNull(FastActivityStatus.FAILED::equals)
                                    ?: activityStatuses.firstOrNull(FastActivityStatus.RUNNING::equals)
                                    ?: activityStatuses.firstOrNull(FastActivityStatus.WARNING::equals)
                                    ?: activityStatuses.firstOrNull(FastActivityStatus.CANCELLED::equals)
                                    ?: activityStatuses.firstOrNull(FastActivityStatus.QUEUED::equals)
                                    ?: activityStatuses.firstOrNull(FastActivityStatus.PENDING_REVIEW::equals)
                                    ?: activityStatuses.takeIf { statuses -> statuses.isNotEmpty() && statuses.all { it == FastActivityStatus.COMPLETED } }?.first()
                                    ?: activityStatuses.lastOrNull() ?: FastActivityStatus.UNKNOWN
                                // Pairs a tint colour with an icon. This when has no else branch,
                                // so any new FastActivityStatus constant must also be handled
                                // here, in the row style below and in statusLabelRes.
                                val (headerBackground, headerIcon) = when (headerStatus) {
                                    FastActivityStatus.COMPLETED -> R.color.fast_primary_green to R.drawable.ic_lucide_check_circle_2
                                    FastActivityStatus.RUNNING -> R.color.fast_primary_green to R.drawable.ic_fast_agent_thinking
                                    FastActivityStatus.FAILED -> R.color.fast_danger_high to R.drawable.ic_lucide_alert_triangle
                                    FastActivityStatus.PENDING,
                                    FastActivityStatus.QUEUED,
                                    FastActivityStatus.PENDING_REVIEW -> R.color.fast_warning_medium to R.drawable.ic_lucide_clock
                                    FastActivityStatus.CANCELLED -> R.color.fast_white_48 to R.drawable.ic_lucide_circle_alert
                                    FastActivityStatus.WARNING -> R.color.fast_warning_medium to R.drawable.ic_lucide_alert_triangle
                                    FastActivityStatus.UNKNOWN -> R.color.fast_white_72 to R.drawable.ic_lucide_message_circle_more
                                }
                                // The header icon spins only while the summary status is RUNNING.
                                // Its background is cleared so that only the tinted icon shows.
                                addView(
                                    FastAgentSpinningImageView(context).apply {
                                        this.background = null
                                        setSpinImage(headerIcon, headerBackground, spinning = headerStatus == FastActivityStatus.RUNNING)
                                        setPadding(
                                            getDimensionPx(R.dimen.fast_space_xs),
                                            getDimensionPx(R.dimen.fast_space_xs),
                                            getDimensionPx(R.dimen.fast_space_xs),
                                            getDimensionPx(R.dimen.fast_space_xs),
                                        )
                                        // Uses the full status label, not the lower-case word
                                        // shown in the rows.
                                        contentDescription = context.getString(statusLabelRes(headerStatus))
                                    },
                                    LinearLayout.LayoutParams(
                                        getDimensionPx(R.dimen.fast_space_7xl),
                                        getDimensionPx(R.dimen.fast_space_7xl),
                                    ),
                                )
                                // Weight 1 with zero width lets the title take all the space
                                // between the status icon and the chevron.
                                addView(
                                    context.getString(R.string.fast_agent_activity).createTextView(
                                        R.color.fast_white_100,
                                        medium = true,
                                    ),
                                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f),
                                )
                                addView(
                                    ImageView(context).apply {
                                        setImageResource(R.drawable.ic_lucide_chevron_down)
                                        imageTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
                                        // The chevron points up when expanded and down when
                                        // collapsed.
                                        rotation = if (reasoningExpanded) 180f else 0f
                                        setPadding(
                                            getDimensionPx(R.dimen.fast_space_xs),
                                            getDimensionPx(R.dimen.fast_space_xs),
                                            getDimensionPx(R.dimen.fast_space_xs),
                                            getDimensionPx(R.dimen.fast_space_xs),
                                        )
                                    },
                                    LinearLayout.LayoutParams(
                                        getDimensionPx(R.dimen.fast_space_7xl),
                                        getDimensionPx(R.dimen.fast_space_7xl),
                                    ),
                                )
                            }
                            // Rows are always built and only hidden when collapsed. Expanding
                            // therefore shows them only after a rebind reads the new store state.
                            val details = LinearLayout(context).apply {
                                orientation = VERTICAL
                                visibility = if (reasoningExpanded) VISIBLE else GONE
                                setPadding(0, getDimensionPx(R.dimen.fast_space_3xl), 0, 0)
                                // Each part becomes one row with a rail column (icon and connector
                                // line) on the left and a text column on the right.
                                activityParts.forEachIndexed { index, part ->
                                    val isLastPart = index == activityParts.lastIndex
                                    addView(
                                        LinearLayout(context).apply {
                                            orientation = HORIZONTAL
                                            // The last row gets no bottom gap, so the card's
                                            // padding alone closes the list.
                                            setPadding(0, 0, 0, if (isLastPart) 0 else getDimensionPx(R.dimen.fast_space_3xl))
                                            val status = resolveStatus(part)
                                            addView(
                                                FrameLayout(context).apply {
                                                    // The connector starts below the icon, because its
                                                    // top margin equals the icon size. Its negative
                                                    // bottom margin equals the row's bottom padding, so
                                                    // the line runs through the gap to the next row's
                                                    // icon. The last row has no connector.
                                                    if (!isLastPart) {
                                                        addView(View(context).apply {
                                                            setBackgroundColor(ContextCompat.getColor(context, R.color.fast_inverse_white_9))
                                                        }, FrameLayout.LayoutParams(
                                                            getDimensionPx(R.dimen.fast_agent_activity_connector_width),
                                                            MATCH_PARENT,
                                                        ).apply {
                                                            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                                                            topMargin = getDimensionPx(R.dimen.fast_agent_activity_icon_size)
                                                            bottomMargin = -getDimensionPx(R.dimen.fast_space_3xl)
                                                        })
                                                    }
                                                    addView(
                                                        FastAgentSpinningImageView(context).apply {
                                                            // Each Triple holds, in order, the oval surface
                                                            // colour, the icon tint and the icon drawable.
                                                            val segmentStyle = when (status) {
                                                                FastActivityStatus.COMPLETED ->
                                                                    Triple(R.color.fast_primary_green_28, R.color.fast_primary_green, R.drawable.ic_lucide_check)
                                                                FastActivityStatus.RUNNING ->
                                                                    Triple(R.color.fast_primary_blue_20, R.color.fast_primary_blue_soft, R.drawable.ic_fast_agent_thinking)
                                                                FastActivityStatus.FAILED ->
                                                                    Triple(R.color.fast_danger_base_alpha, R.color.fast_danger_high, R.drawable.ic_lucide_circle_alert)
                                                                FastActivityStatus.PENDING,
                                                                FastActivityStatus.QUEUED,
                                                                FastActivityStatus.PENDING_REVIEW ->
                                                                    Triple(R.color.fast_inverse_white_9, R.color.fast_warning_medium, R.drawable.ic_lucide_clock)
                                                                FastActivityStatus.CANCELLED ->
                                                                    Triple(R.color.fast_inverse_white_9, R.color.fast_white_48, R.drawable.ic_lucide_circle_alert)
                                                                FastActivityStatus.WARNING ->
                                                                    Triple(R.color.fast_agent_activity_warning_surface, R.color.fast_warning_medium, R.drawable.ic_lucide_alert_triangle)
                                                                FastActivityStatus.UNKNOWN ->
                                                                    Triple(R.color.fast_inverse_white_6, R.color.fast_white_72, R.drawable.ic_lucide_message_circle_more)
                                                            }
                                                            // The third element is the drawable resource from
                                                            // the Triple. Inside this apply block the name
                                                            // messageId shadows item.messageId, which the review
                                                            // buttons further down still use.
                                                            val (surface, target, messageId) = segmentStyle
                                                            // Draws the tinted oval behind each row icon.
                                                            this.background = GradientDrawable().apply {
                                                                shape = GradientDrawable.OVAL
                                                                setColor(ContextCompat.getColor(context, surface))
                                                            }
                                                            setSpinImage(messageId, target, spinning = status == FastActivityStatus.RUNNING)
                                                            val iconPadding = getDimensionPx(R.dimen.fast_agent_activity_icon_padding)
                                                            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                                                            contentDescription = context.getString(statusLabelRes(status))
                                                        },
                                                        FrameLayout.LayoutParams(
                                                            getDimensionPx(R.dimen.fast_agent_activity_icon_size),
                                                            getDimensionPx(R.dimen.fast_agent_activity_icon_size),
                                                        ).apply { gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL },
                                                    )
                                                },
                                                LinearLayout.LayoutParams(getDimensionPx(R.dimen.fast_agent_activity_rail_width), MATCH_PARENT),
                                            )
                                            addView(
                                                LinearLayout(context).apply {
                                                    orientation = VERTICAL
                                                    setPadding(getDimensionPx(R.dimen.fast_space_md), getDimensionPx(R.dimen.fast_space_xs), 0, 0)
                                                    addView(
                                                        LinearLayout(context).apply {
                                                            gravity = Gravity.TOP
                                                            orientation = HORIZONTAL
                                                            // An Activity row first tries the registry title for
                                                            // its stage key and current status. If none exists,
                                                            // it humanizes the stage, or the name when stage is
                                                            // null. Review uses its own title when present, and
                                                            // an Unknown row humanizes its type.
                                                            val title = when (part) {
                                                                is FastMessagePart.Activity -> FastAgentStageRegistry
                                                                    .resolveStageLabels(
                                                                        stage = FastAgentStageRegistry.resolveStageKey(part.stage, part.name),
                                                                        status = resolveStatus(part),
                                                                    )?.titleRes
                                                                    ?.let { context.getString(it) }
                                                                    ?: humanizeToolName(part.stage ?: part.name)
                                                                is FastMessagePart.Review -> part.title ?: context.getString(R.string.fast_agent_review)
                                                                is FastMessagePart.Warning -> context.getString(R.string.fast_agent_warning)
                                                                is FastMessagePart.Finish -> context.getString(R.string.fast_agent_finished)
                                                                is FastMessagePart.Error -> context.getString(R.string.fast_agent_error_title)
                                                                is FastMessagePart.Unknown -> humanizeToolName(part.type)
                                                                else -> context.getString(R.string.fast_agent_activity)
                                                            }
                                                            addView(
                                                                title.createTextView(R.color.fast_white_72, medium = true, body = true).apply {
                                                                    // Keeps a long title on one line so the status word
                                                                    // on its right is not pushed off.
                                                                    maxLines = 1
                                                                    ellipsize = TextUtils.TruncateAt.END
                                                                },
                                                                LayoutParams(0, WRAP_CONTENT, 1f),
                                                            )
                                                            // The short lower-case status word. PENDING and
                                                            // PENDING_REVIEW both fall through to the pending
                                                            // word.
                                                            addView(
                                                                context.getString(
                                                                    when (status) {
                                                                        FastActivityStatus.COMPLETED -> R.string.fast_agent_status_end
                                                                        FastActivityStatus.RUNNING -> R.string.fast_agent_status_running_lower
                                                                        FastActivityStatus.FAILED -> R.string.fast_agent_status_failed_lower
                                                                        FastActivityStatus.QUEUED -> R.string.fast_agent_status_queued_lower
                                                                        FastActivityStatus.CANCELLED -> R.string.fast_agent_status_aborted_lower
                                                                        FastActivityStatus.WARNING -> R.string.fast_agent_status_warning_lower
                                                                        FastActivityStatus.UNKNOWN -> R.string.fast_agent_status_unknown_lower
                                                                        else -> R.string.fast_agent_status_pending_lower
                                                                    },
                                                                ).createTextView(R.color.fast_white_48, medium = true).apply { gravity = Gravity.END },
                                                                LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                                                                    // The margin keeps the status word apart from an
                                                                    // ellipsized title.
                                                                    marginStart = getDimensionPx(R.dimen.fast_space_xl)
                                                                },
                                                            )
                                                        },
                                                        createFullWidthParams(),
                                                    )
                                                    (when (part) {
                                                        is FastMessagePart.Activity -> FastAgentStageRegistry.resolveStageLabels(
                                                            stage = FastAgentStageRegistry.resolveStageKey(part.stage, part.name),
                                                            status = status,
                                                        )?.subtitleRes?.let { context.getString(it) }
                                                            ?: part.message ?: part.step
                                                        is FastMessagePart.Review -> part.body
                                                        is FastMessagePart.Warning -> part.message
                                                        is FastMessagePart.Finish -> part.message
                                                        is FastMessagePart.Error -> part.message
                                                        is FastMessagePart.Unknown -> part.type
                                                        else -> null
                                                    })?.takeIf(String::isNotBlank)?.let { description ->
                                                        addView(
                                                            description.createTextView(R.color.fast_white_48).apply {
                                                                // The description shown here comes from the registry
                                                                // subtitle for an Activity's stage and status,
                                                                // falling back to its message and then its step.
                                                                // Review shows its body, and Warning, Finish and
                                                                // Error show their message. Blank or null text adds
                                                                // no view at all.
                                                                setPadding(0, getDimensionPx(R.dimen.fast_space_xxs), 0, 0)
                                                            },
                                                            createFullWidthParams(),
                                                        )
                                                    }
                                                    (part as? FastMessagePart.Activity)?.progressPercent?.let { source ->
                                                        val percent = if (status == FastActivityStatus.COMPLETED) 100 else source
                                                        // Only Activity rows with a non-null progressPercent
                                                        // get a bar. A COMPLETED row always shows 100,
                                                        // whatever value was reported.
                                                        addView(
                                                            LinearLayout(context).apply {
                                                                gravity = Gravity.CENTER_VERTICAL
                                                                orientation = HORIZONTAL
                                                                setPadding(0, getDimensionPx(R.dimen.fast_space_md), 0, 0)
                                                                addView(
                                                                    FastAgentProgressView(context).apply {
                                                                        // Clamped into 0..100 before being set on the bar.
                                                                        // The percent label below uses percent as it is.
                                                                        progress = percent.coerceIn(0, 100)
                                                                        contentDescription = context.getString(R.string.fast_agent_progress_percent, progress)
                                                                        invalidate()
                                                                    },
                                                                    LayoutParams(
                                                                        0,
                                                                        getDimensionPx(R.dimen.fast_agent_activity_progress_height),
                                                                        1f,
                                                                    ),
                                                                )
                                                                addView(
                                                                    "$percent%".createTextView(R.color.fast_white_48, medium = true).apply {
                                                                        gravity = Gravity.END
                                                                    },
                                                                    LayoutParams(
                                                                        getDimensionPx(R.dimen.fast_agent_activity_percent_width),
                                                                        WRAP_CONTENT,
                                                                    ).apply {
                                                                        marginStart = getDimensionPx(R.dimen.fast_space_md)
                                                                    },
                                                                )
                                                            },
                                                            createFullWidthParams(),
                                                        )
                                                    }
                                                    // Review parts with no actions show no button row.
                                                    if (part is FastMessagePart.Review && part.actions.isNotEmpty()) {
                                                        addView(
                                                            LinearLayout(context).apply {
                                                                orientation = HORIZONTAL
                                                                setPadding(0, getDimensionPx(R.dimen.fast_space_lg), 0, 0)
                                                                // Buttons are enabled only when canInteract allows
                                                                // it, the review is not locked, and its trimmed,
                                                                // lower-cased status is not one of MessageApprover's
                                                                // resolved statuses.
                                                                val canAct = canInteract(messageId, part) &&
                                                                    !part.locked &&
                                                                    MessageApprover
                                                                        .resolvedStatuses
                                                                        .contains(part.status?.trim()?.lowercase(Locale.ROOT)).not()
                                                                // An action gets a button only if it contains
                                                                // "request_changes" or SharedHelpers.normalizeAction
                                                                // returns a non-null value for it. Every other
                                                                // action is skipped.
                                                                part.actions.forEach { action ->
                                                                    val requestsChanges = action.trim().contains("request_changes")
                                                                    val normalizedAction = SharedHelpers.normalizeAction(action)
                                                                    if (!requestsChanges && normalizedAction == null) return@forEach
                                                                    addView(
                                                                        ActionButtonView(context).apply {
                                                                            configure(
                                                                                label = context.getString(
                                                                                    when {
                                                                                        // Labels match the whole action ignoring case, so
                                                                                        // "Confirm" gets the continue label. An action that
                                                                                        // only contains "request_changes", or any other kept
                                                                                        // action, falls back to the review label.
                                                                                        action.equals("approve", ignoreCase = true) -> R.string.fast_agent_approve
                                                                                        action.equals("continue", ignoreCase = true) ||
                                                                                            action.equals("confirm", ignoreCase = true) -> R.string.fast_agent_continue
                                                                                        action.equals("confirm and continue", ignoreCase = true) -> R.string.fast_agent_confirm_continue
                                                                                        action.equals("request_changes", ignoreCase = true) -> R.string.fast_agent_request_changes
                                                                                        else -> R.string.fast_agent_review
                                                                                    },
                                                                                ),
                                                                                enabled = canAct,
                                                                                primary = normalizedAction == "approve",
                                                                            ) {
                                                                                // canInteract is checked again at click time. A
                                                                                // button that was enabled at bind does nothing if
                                                                                // canInteract now returns false.
                                                                                if (canInteract(messageId, part)) FastOptionAction(action, this@FastAgentActivityView, messageId, part)()
                                                                            }
                                                                        },
                                                                        LayoutParams(WRAP_CONTENT, getDimensionPx(R.dimen.fast_minimum_touch_target)).apply {
                                                                            marginEnd = getDimensionPx(R.dimen.fast_space_md)
                                                                        },
                                                                    )
                                                                }
                                                            },
                                                            createFullWidthParams(),
                                                        )
                                                    }
                                                },
                                                LayoutParams(0, WRAP_CONTENT, 1f),
                                            )
                                        },
                                        createFullWidthParams(),
                                    )
                                }
                            }
                            // Only flips the group's key in the store. The header's look and the
                            // details' visibility change on the next bind.
                            header.setOnClickListener { disclosureStore.toggleExpanded(boundItem.groupId) }
                            // The header must be added before details so it stays on top in the
                            // vertical column.
                            addView(header, createFullWidthParams())
                            addView(details, createFullWidthParams())
                            // Runs after the header has been laid out and keeps its measured
                            // height as a minimum. A zero measurement and an unchanged value both
                            // leave minimumHeight untouched.
                            header.post {
                                val collapsedHeight = header.measuredHeight
                                if (collapsedHeight > 0 && collapsedHeight != header.minimumHeight) {
                                    header.minimumHeight = collapsedHeight
                                }
                            }
                        },
                        FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT),
                    )
                }
                // The card fills the width under the reasoning block or the spacer.
                addView(card, createFullWidthParams())
            }
        }
    }

    /**
     * getDimensionPixelSize rounds the dimension to whole pixels.
     */
    fun getDimensionPx(id: Int): Int = resources.getDimensionPixelSize(id)

    /**
     * Builds every label in this view with one of two text appearances, a body or caption size, a
     * matching line height, and the given colour resource.
     */
    fun CharSequence.createTextView(colorRes: Int, medium: Boolean = false, body: Boolean = false): TextView =
        TextView(context).apply {
            text = this@createTextView
            includeFontPadding = false
            setTextAppearance(
                if (medium) R.style.TextAppearance_Jalderel_Fast_Medium
                else R.style.TextAppearance_Jalderel_Fast_Regular,
            )
            // getDimension returns pixels, and dividing by scaledDensity turns that back into an
            // sp value for the one-argument setTextSize, which takes sp. For example, 42px at a
            // scaledDensity of 3 gives 14.
            val size = resources.getDimension(if (body) R.dimen.fast_text_body_1_size else R.dimen.fast_text_caption_2_size) /
                resources.displayMetrics.scaledDensity
            setTextSize(size)
            // Line height is applied in whole pixels taken from the matching body or caption
            // line-height dimension.
            TextViewUtils.applyLineHeight(this, getDimensionPx(
                if (body) R.dimen.fast_text_body_1_line_height
                else R.dimen.fast_text_caption_2_line_height,
            ))
            setTextColor(ContextCompat.getColor(context, colorRes))
        }

    /**
     * Uses the same mapping as the header summary, but asks presentationContext for a fresh value
     * on every call. It is used for each row's style, status word and title lookup.
     */
    fun resolveStatus(part: FastMessagePart): FastActivityStatus = when (part) {
        is FastMessagePart.Activity -> FastAgentStageRegistry
            .resolveActivityStatus(part, presentationContext())
        is FastMessagePart.Review -> FastActivityStatus.PENDING_REVIEW
        is FastMessagePart.Warning -> FastActivityStatus.WARNING
        is FastMessagePart.Error -> FastActivityStatus.FAILED
        is FastMessagePart.Finish -> FastActivityStatus.COMPLETED
        else -> FastActivityStatus.UNKNOWN
    }

    companion object {
        /**
         * Drops everything up to the first "tool-" and keeps the whole string when that prefix is
         * absent. It then turns runs of underscores and hyphens into spaces and capitalises each
         * word. For example, "tool-read_file" gives "Read File" and "build--step" gives "Build
         * Step".
         */
        fun humanizeToolName(value: String) = value.substringAfter("tool-")
            .replace(Regex("[_-]+"), " ")
            .trim()
            .split(Regex("\\s+"))
            .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

        /**
         * Width fills the parent and height wraps the content. It is used for almost every child
         * in this view.
         */
        fun createFullWidthParams() = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        /**
         * The full, accessibility-facing label for each status. It is used as the content
         * description of the header and row icons.
         */
        fun statusLabelRes(status: FastActivityStatus) = when (status) {
            FastActivityStatus.COMPLETED -> R.string.fast_agent_status_completed
            FastActivityStatus.RUNNING -> R.string.fast_agent_status_running
            FastActivityStatus.FAILED -> R.string.fast_agent_status_failed
            FastActivityStatus.PENDING -> R.string.fast_agent_status_pending
            FastActivityStatus.QUEUED -> R.string.fast_agent_status_queued
            FastActivityStatus.PENDING_REVIEW -> R.string.fast_agent_status_pending_review
            FastActivityStatus.CANCELLED -> R.string.fast_agent_status_aborted
            FastActivityStatus.WARNING -> R.string.fast_agent_status_warning
            FastActivityStatus.UNKNOWN -> R.string.fast_agent_status_unknown
        }
    }
}
