/*
 * Turns a list of agent chat items into RecyclerView rows, rebuilding every row's child views from
 * scratch on each bind instead of keeping a fixed layout per view type. onBindViewHolder empties
 * the row and then chooses views by item kind and, for message parts, by part kind. Identity, file
 * and image items get plain views. Credits, storyboard results and model selection get dedicated
 * cards. Reasoning and activity parts go to the row's own helpers. Assistant text whose item id
 * matches selectedId is parsed through Markwon and can fade in newly appended words with one
 * staggered ValueAnimator, all other text is rendered in a single pass. Every row created by
 * onCreateViewHolder shares the adapter's markdown styler, its streaming text state and lambdas
 * that read listState and isLoading when called, so callers change those fields and then rebind to
 * see the effect.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

/**
 * The four constructor values are handed to every row: actions carries user intents, canInteract
 * decides per message id and part whether controls are enabled, selectedModelId returns a
 * remembered model choice for a message id and part id, and onItemSizeChanged is called from each
 * row's layout listener when the row's bounds move.
 */
internal class AgentChatAdapter(
    private val actions: AgentChatActions,
    private val canInteract: (String, FastMessagePart) -> Boolean,
    private val selectedModelId: (String, String) -> String?,
    internal val onItemSizeChanged: () -> Unit,
) : RecyclerView.Adapter<MessageViewHolder>() {
    /**
     * RecyclerView positions index straight into this list, so replacing it needs a matching
     * notify call before the next layout pass, otherwise getItemCount and onBindViewHolder can
     * disagree about what a position means.
     */
    var items: List<FastAgentItem> = emptyList()

    /**
     * Id of the one item whose assistant text takes the streaming render path in onBindViewHolder;
     * null matches no item, so every text part then renders in one pass with no fade.
     */
    var selectedId: String? = null
    /**
     * Read through the animateStreamingText lambda built in onCreateViewHolder, so a change
     * reaches rows that already exist on their next bind without recreating them.
     */
    var isLoading: Boolean = false
    /**
     * Read through the presentationState lambda handed to every row, so reassigning it is seen by
     * existing rows the next time they ask; it starts with a null first argument and an empty map.
     */
    var listState = AgentPresentationStateGetter(null, emptyMap())
    var isEditable: Boolean = false

    /** Whether a render has handed items to this adapter, and whether one had before the current render. */
    var hasSubmittedItems = false
    var hadSubmittedItems = false
    /**
     * One styler instance is passed to every row built by onCreateViewHolder, so all rows share
     * whatever it holds.
     */
    private val renderCache = MarkdownTextStyler()
    /**
     * One state object is passed to every row, so the partId, lastText and renderedLength kept
     * between streaming binds belong to the adapter as a whole rather than to a single view
     * holder.
     */
    internal val textState =
        androidx.appcompat.widget.StreamingTextAnimationState().also {
            // Starting from an empty string rather than null keeps the later cast of lastText to
            // String and its startsWith check working on the first streaming bind, since any text
            // starts with the empty string.
            it.lastText = ""
        }

    init {
        // Stable ids let RecyclerView match holders to items across updates instead of treating
        // every change as a remove and insert; getItemId supplies them.
        setHasStableIds(true)
    }

    override fun getItemCount() = items.size

    /**
     * The id string's hashCode widened to Long, so items with equal ids map to the same value, and
     * an item must keep the same id across list updates for holders and change animations to line
     * up.
     */
    override fun getItemId(position: Int): Long = items[position].id.hashCode().toLong()

    override fun onBindViewHolder(
        holder: MessageViewHolder,
        position: Int,
    ) {
        // RecyclerView supplies only positions below getItemCount, which is the size of this same
        // list.
        val item = items[position]
        val row = holder.rowView
        // True only for the item whose id equals selectedId; for assistant text it selects the
        // streaming render path below.
        val isPlayingAudio = item.id == selectedId
        // Clearing the row first lets one holder serve any item kind, because the views for this
        // item are created fresh below; as a result every bind costs a full rebuild of the row's
        // children.
        row.removeAllViews()
        // Visibility is reset on each bind so a hidden state set earlier on this holder does not
        // carry over to the new item.
        row.visibility = View.VISIBLE
        when (item) {
            is AgentIdentityItem ->
                row.addView(
                    ImageView(row.context).apply {
                        // The identity row is a single logo image sized by two dimension resources
                        // and pinned to its start edge by FIT_START, with a content description
                        // for screen readers.
                        setImageResource(R.drawable.logo_jalderel_ai)
                        alpha = 0.9f
                        scaleType = ImageView.ScaleType.FIT_START
                        contentDescription = context.getString(R.string.fast_agent_assistant)
                    },
                    LinearLayout.LayoutParams(
                        row.dimenPx(R.dimen.fast_agent_identity_width),
                        row.dimenPx(R.dimen.fast_agent_identity_height),
                    ),
                )

            is AgentPartItem -> {
                val part = item.part
                when (part) {
                    is FastMessagePart.Text -> {
                        // User text goes through the USER markdown appearance on a
                        // FastAgentMessageView; only non-user roles reach the preview view that
                        // supports streaming.
                        if (item.role == FastMessageRole.USER) {
                            row.addView(
                                FastAgentMessageView(row.context, 0).apply {
                                    // The view's binding is cast to TextView and the renderer
                                    // writes the parsed markdown straight into it in one step,
                                    // with no animation and no use of the shared streaming state.
                                    MarkdownTextStyler
                                        .getRenderer(context, FastAgentMarkdownAppearance.USER)
                                        .renderMarkdown(binding as TextView, part.text)
                                },
                                MessageCardLayout.createLayoutParams(),
                            )
                        } else {
                            // Non-user text is drawn in a WorkspacePreviewView; its statusText
                            // receives the rendered markdown on both the streaming path and the
                            // plain path.
                            row.addView(
                                WorkspacePreviewView(row.context, 0).apply {
                                    val preview = this
                                    val messageText = statusText
                                    // Only the item named by selectedId can animate; any other
                                    // assistant text falls through to the else branch and is
                                    // rendered at once.
                                    if (isPlayingAudio) {
                                        val partId = item.partId
                                        val state = row.streamingTextAnimationState
                                        // shouldAnimate comes from the row and canAnimate below
                                        // also requires the system animator setting, so with
                                        // animations turned off the text is still set in full,
                                        // just without fade spans.
                                        val shouldAnimate = row.animateStreamingText()
                                        resetSpans()
                                        val renderer =
                                            MarkdownTextStyler.getRenderer(
                                                context,
                                                FastAgentMarkdownAppearance.MESSAGE,
                                            )
                                        renderer.applyStyle(messageText)
                                        // Parsing to a Spanned first, instead of calling
                                        // renderMarkdown, exposes the rendered length and the span
                                        // positions the fade logic needs; every offset from here
                                        // on is in rendered text, not in the raw markdown source.
                                        val markdown = renderer.markwon.toMarkdown(part.text)
                                        val textLength = markdown.length
                                        val canAnimate = shouldAnimate && ValueAnimator.areAnimatorsEnabled()
                                        // Continue from the length already shown while the same part keeps growing
                                        val startSize =
                                            when {
                                                // A different part restarts at 0. Identical text
                                                // starts at textLength, so nothing fades. Text that
                                                // no longer extends the stored text restarts at 0.
                                                // Otherwise the stored renderedLength is used,
                                                // capped at the new length. Example: the last bind
                                                // stored "Hello wor" with length 9, and "Hello world
                                                // draft" now arrives. startsWith holds, so startSize
                                                // is 9. "world" starts at 6 and shows at once, and
                                                // "draft" at 12 fades in.
                                                state.partId != partId -> 0
                                                part.text == state.lastText -> textLength
                                                !part.text.startsWith(state.lastText as String) -> 0
                                                else -> state.renderedLength.coerceAtMost(textLength)
                                            }
                                        // The state is overwritten on every streaming bind before
                                        // any animator starts, so the next bind compares against
                                        // this text even while the current fade is still running;
                                        // renderedLength records the full rendered length, not how
                                        // much has visibly faded in.
                                        state.partId = partId
                                        state.lastText = part.text
                                        state.renderedLength = textLength
                                        // Null means no fade at all, because animation is
                                        // disallowed or nothing lies past startSize; the word scan
                                        // below is then skipped entirely.
                                        val animateFrom =
                                            if (!canAnimate || startSize >= textLength) null else startSize
                                        // Bold and italic runs are never split into fading words
                                        val protectedRanges =
                                            markdown
                                                .getSpans(0, markdown.length, io.noties.markwon.core.spans.StrongEmphasisSpan::class.java)
                                                .map {
                                                    TextRange(
                                                        markdown.getSpanStart(it),
                                                        markdown.getSpanEnd(it),
                                                    )
                                                }.plus(
                                                    markdown
                                                        .getSpans(0, markdown.length, io.noties.markwon.core.spans.EmphasisSpan::class.java)
                                                        .map {
                                                            TextRange(
                                                                markdown.getSpanStart(it),
                                                                markdown.getSpanEnd(it),
                                                            )
                                                        },
                                                ).toList()
                                        // Splits the rendered text on whitespace. A word is kept
                                        // only if it starts at or after animateFrom and overlaps
                                        // no bold or italic run. A word that began before
                                        // animateFrom and has since grown therefore keeps showing
                                        // without a fade, and emphasised words appear at once.
                                        val wordRanges =
                                            (
                                                if (animateFrom == null) {
                                                    emptyList()
                                                } else {
                                                    buildList<TextRange> {
                                                        // A plain String copy of the spanned text has the
                                                        // same characters, so offsets found here match
                                                        // positions in markdown.
                                                        val text = markdown.toString()
                                                        var index = 0
                                                        while (index < text.length) {
                                                            while (index < text.length && text[index].isWhitespace()) {
                                                                index++
                                                            }
                                                            val wordStart = index
                                                            while (index < text.length && !text[index].isWhitespace()) {
                                                                index++
                                                            }
                                                            val wordEnd = index
                                                            // wordStart < wordEnd drops the empty match left at
                                                            // the end when the text ends in whitespace. The
                                                            // overlap test treats ranges as half-open: a
                                                            // protected run 10..14 and a word 12..20 overlap
                                                            // because 12 < 14 and 20 > 10, while a word 14..20
                                                            // does not.
                                                            if (
                                                                wordStart >= animateFrom &&
                                                                wordStart < wordEnd &&
                                                                protectedRanges.none {
                                                                    wordStart < it.end && wordEnd > it.start
                                                                }
                                                            ) {
                                                                add(TextRange(wordStart, wordEnd))
                                                            }
                                                        }
                                                    }
                                                }
                                            )
                                        // With no words to fade, the parsed markdown is set
                                        // directly and no animator starts; this covers unchanged
                                        // text, disabled animation, and new words that all lie
                                        // inside emphasis.
                                        if (wordRanges.isEmpty()) {
                                            renderer.applyStyle(messageText)
                                            renderer.markwon.setParsedMarkdown(messageText, markdown)
                                        } else {
                                            // Fade spans are added to a copy, so the parsed
                                            // markdown itself stays free of them.
                                            val textWithFadeSpans = SpannableStringBuilder(markdown)
                                            // This is 4 dp expressed in pixels, for example 11f at
                                            // density 2.75, and every FadeSpan gets the same
                                            // distance.
                                            val fadeDistanceDp = resources.displayMetrics.density * 4f
                                            val spans =
                                                wordRanges.map { range ->
                                                    FadeSpan(fadeDistanceDp).also {
                                                        textWithFadeSpans.setSpan(
                                                            it,
                                                            range.start,
                                                            range.end,
                                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                        )
                                                    }
                                                }
                                            // The spans are kept on the preview in word order, and
                                            // the preview is the object handed to
                                            // StaggeredFadeListener below.
                                            this.spans = spans
                                            messageText.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                                            renderer.applyStyle(messageText)
                                            renderer.markwon.setParsedMarkdown(messageText, textWithFadeSpans)
                                            // This is the delay between the starts of consecutive
                                            // words. It is 0 for a single word. Otherwise 1090 ms
                                            // is split over the gaps with integer division and
                                            // capped at 18 ms. Example: 10 words give 1090 / 9 =
                                            // 121, capped to 18, and 100 words give 1090 / 99 =
                                            // 11.
                                            val stagger =
                                                if (wordRanges.size <= 1) {
                                                    0L
                                                } else {
                                                    minOf(
                                                        18L,
                                                        (
                                                            1090L /
                                                                (wordRanges.size - 1).coerceAtLeast(1)
                                                        ),
                                                    )
                                                }
                                            // The duration is a base 110 ms plus one stagger per
                                            // gap. For 10 words that is 110 + 18 * 9 = 272 ms, and
                                            // for 100 words 110 + 11 * 99 = 1199 ms. Once the 18
                                            // ms cap stops applying, the total stays close to 1090
                                            // ms plus the base.
                                            ValueAnimator
                                                .ofFloat(0f, 1f)
                                                .setDuration(
                                                    110L +
                                                        stagger * (wordRanges.size - 1).coerceAtLeast(0),
                                                ).apply {
                                                    // A cubic Bezier with control points (0, 0) and
                                                    // (0.58, 1): progress rises quickly at first and
                                                    // slows toward the end.
                                                    interpolator =
                                                        PathInterpolator(0f, 0f, 0.58f, 1f)
                                                    addUpdateListener(
                                                        StaggeredFadeListener(
                                                            preview,
                                                            stagger,
                                                        ),
                                                    )
                                                    addListener(
                                                        androidx.appcompat.widget.SharedAnimatorListener(
                                                            preview,
                                                            2,
                                                        ),
                                                    )
                                                    // The started animator is stored on the preview's
                                                    // animator field.
                                                    start()
                                                }.also { animator = it }
                                        }
                                    } else {
                                        // Non-selected assistant text is rendered in one call with
                                        // the same MESSAGE appearance and never reads or writes
                                        // the streaming state.
                                        resetSpans()
                                        MarkdownTextStyler
                                            .getRenderer(context, FastAgentMarkdownAppearance.MESSAGE)
                                            .renderMarkdown(messageText, part.text)
                                    }
                                },
                                MessageCardLayout.createLayoutParams(),
                            )
                        }
                    }

                    is FastMessagePart.Reasoning ->
                        row.addReasoningPart(
                            "${item.messageId}:reasoning:${part.id}",
                            part,
                        )

                    is FastMessagePart.File ->
                        row.addView(
                            TextView(row.context).apply {
                                // The label is the MIME subtype with its first letter upper-cased,
                                // so "application/pdf" gives "Pdf". A type without a slash keeps
                                // the whole string, because substringAfter returns its input when
                                // the delimiter is missing. A null mediaType falls back to the
                                // generic file string.
                                val kind =
                                    part.mediaType
                                        ?.substringAfter('/')
                                        ?.replaceFirstChar { it.uppercaseChar() }
                                        ?: context.getString(R.string.fast_agent_file)
                                val name = part.name ?: context.getString(R.string.fast_agent_file)
                                // For example "Pdf · report.pdf"; when both type and name are
                                // missing, the generic file string appears on both sides of the
                                // dot.
                                text = "$kind · $name"
                                includeFontPadding = false
                                setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                                setTextColor(ContextCompat.getColor(row.context, R.color.fast_white_72))
                                setPadding(
                                    row.dimenPx(R.dimen.fast_space_lg),
                                    row.dimenPx(R.dimen.fast_space_sm),
                                    row.dimenPx(R.dimen.fast_space_lg),
                                    row.dimenPx(R.dimen.fast_space_sm),
                                )
                                setBackgroundResource(R.drawable.bg_fast_agent_file_chip)
                            },
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            ),
                        )

                    is FastMessagePart.Activity ->
                        if (part.isStoryboardDone()) {
                            // Finished storyboards get a clickable result card; unfinished
                            // storyboard activity goes to the row's generic activity renderer like
                            // any other activity part.
                            row.addView(
                                StoryboardResultPartView(row.context, null, 0).apply {
                                    // The layout is inflated into the card itself with
                                    // attachToRoot true, so the findViewById below searches the
                                    // inflated children.
                                    LayoutInflater
                                        .from(context)
                                        .inflate(R.layout.view_fast_agent_storyboard_result_part, this, true)
                                    val title = findViewById<FastGradientTextView>(R.id.fastAgentStoryboardTitle)
                                    // With base and pbase both 1, getFraction returns the
                                    // resource's fraction value as stored.
                                    val gradientStart =
                                        resources.getFraction(
                                            R.fraction.fast_agent_chat_storyboard_gradient_start,
                                            1,
                                            1,
                                        )
                                    val gradientEnd =
                                        resources.getFraction(
                                            R.fraction.fast_agent_chat_storyboard_gradient_end,
                                            1,
                                            1,
                                        )
                                    title.startColorRes = R.color.fast_primary_green
                                    title.endColorRes = R.color.fast_primary_blue_soft
                                    // Both stops are clamped into 0..1, and the second is kept no
                                    // lower than the first, so a start of 0.6 with an end of 0.4
                                    // becomes 0.6 and 0.6 rather than reversed stops.
                                    title.firstStopPosition = gradientStart.coerceIn(0f, 1f)
                                    title.secondStopPosition = gradientEnd.coerceIn(
                                        title.firstStopPosition,
                                        1f,
                                    )
                                    title.updateGradient(title.width)
                                    ui.TextViewUtils.setLineHeight(
                                        title,
                                        resources.getDimensionPixelSize(R.dimen.fast_text_title_1_line_height),
                                    )
                                    accessibility.AccessibilityHelper.applyTo(this)
                                    contentDescription = context.getString(R.string.mv_chat_storyboard_title)
                                    // The click hands this bind's message id and storyboard part
                                    // to the row's actions.
                                    setOnClickListener { row.actions.openStoryboard(item.messageId, part) }
                                },
                                MessageCardLayout.createLayoutParams(),
                            )
                        } else {
                            row.addActivityPart(item.messageId, item.role, part)
                        }

                    is FastMessagePart.Review -> row.addActivityPart(item.messageId, item.role, part)

                    is FastMessagePart.Credits ->
                        row.addView(
                            FastAgentMessageCard(row.context, row.actions, row.canInteract).apply {
                                removeAllViews()
                                val credits = part
                                val count = credits.count
                                val unitCredits = credits.unitCredits
                                val totalCredits = credits.totalCredits
                                // The quote layout needs count, unit price and total all present;
                                // if any of the three is null, the card shows the balance layout,
                                // which is based on required and available instead.
                                if (count != null && unitCredits != null && totalCredits != null) {
                                    addText(
                                        context.getString(R.string.fast_agent_video_segments_quote_intro),
                                        R.color.fast_white_100,
                                        R.dimen.fast_text_body_2_size,
                                        R.dimen.fast_text_body_2_line_height,
                                        true,
                                    )
                                    addSpacer(R.dimen.fast_space_md)
                                    // The quote table has one data row of item, quantity, unit
                                    // price and total, and its title is formatted from
                                    // totalCredits.
                                    addView(
                                        addTableCard(
                                            title = context.getString(R.string.fast_agent_credit_total_value, part.totalCredits ?: 0),
                                            headers =
                                                listOf(
                                                    context.getString(R.string.fast_agent_credit_item),
                                                    context.getString(R.string.fast_agent_credit_qty),
                                                    context.getString(R.string.fast_agent_credit_unit_price),
                                                    context.getString(R.string.fast_agent_credit_total),
                                                ),
                                            values =
                                                listOf(
                                                    context.getString(R.string.fast_agent_video_segments),
                                                    part.count.toString(),
                                                    part.unitCredits.toString(),
                                                    part.totalCredits.toString(),
                                                ),
                                        ),
                                        LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                        ),
                                    )
                                    addSpacer(R.dimen.fast_space_md)
                                    addText(
                                        context.getString(R.string.fast_agent_video_segments_quote_note),
                                        R.color.fast_white_48,
                                        R.dimen.fast_text_body_1_size,
                                        R.dimen.fast_text_body_1_line_height,
                                        false,
                                    )
                                    addSpacer(R.dimen.fast_space_xl)
                                    // The confirm button is always added in the quote layout, but
                                    // it is enabled only when the host allows interaction with
                                    // this message part and the part is not locked.
                                    val enabled = this.canInteract(item.messageId, part) && !part.locked
                                    addView(
                                        ActionButtonView(context).apply {
                                            // A click hands the message id and the credits part to
                                            // confirmBillingQuote.
                                            configure(context.getString(R.string.fast_agent_confirm_continue), enabled, primary = true) {
                                                confirmBillingQuote(item.messageId, part)
                                            }
                                        },
                                        LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            dimenPx(R.dimen.fast_minimum_touch_target),
                                        ),
                                    )
                                } else {
                                    val required = credits.required
                                    val available = credits.available
                                    // The shortfall is required minus available, never below 0,
                                    // and null when either number is unknown. Example: required
                                    // 120 with available 80 gives 40 and the recharge layout,
                                    // while required 50 with available 80 gives 0 and the ready
                                    // layout.
                                    val shortfall =
                                        if (required != null && available != null) {
                                            (required - available).coerceAtLeast(0)
                                        } else {
                                            null
                                        }
                                    // Only an exact zero shortfall counts as ready; an unknown
                                    // balance gives null here and is treated as not ready, so the
                                    // recharge button is shown.
                                    val canContinue = shortfall == 0
                                    // A non-blank title on the part wins; otherwise the heading is
                                    // the ready or the required string, chosen by canContinue.
                                    addText(
                                        credits.title?.takeIf(String::isNotBlank) ?: context.getString(
                                            if (canContinue) R.string.fast_agent_credits_ready else R.string.fast_agent_credits_required,
                                        ),
                                        R.color.fast_white_100,
                                        R.dimen.fast_text_body_2_size,
                                        R.dimen.fast_text_body_2_line_height,
                                        true,
                                    )
                                    // The optional message line is skipped when it is null or
                                    // blank.
                                    credits.message?.takeIf(String::isNotBlank)?.let {
                                        addText(
                                            it,
                                            R.color.fast_white_72,
                                            R.dimen.fast_text_body_1_size,
                                            R.dimen.fast_text_body_1_line_height,
                                            false,
                                        )
                                    }
                                    addSpacer(R.dimen.fast_space_md)
                                    // The table title's format argument is the shortfall, or 0
                                    // when it is unknown. Unknown numbers appear as "-" in the
                                    // table. The item cell turns a quoteKind such as
                                    // "video_generation" into "Video generation", and a null
                                    // quoteKind falls back to the current-operation string.
                                    addView(
                                        addTableCard(
                                            title =
                                                context.getString(
                                                    if (canContinue) {
                                                        R.string.fast_agent_credit_balance_ready
                                                    } else {
                                                        R.string.fast_agent_credit_additional_needed
                                                    },
                                                    shortfall ?: 0,
                                                ),
                                            headers =
                                                listOf(
                                                    context.getString(R.string.fast_agent_credit_item),
                                                    context.getString(R.string.fast_agent_credit_required),
                                                    context.getString(R.string.fast_agent_credit_available),
                                                    context.getString(R.string.fast_agent_credit_missing),
                                                ),
                                            values =
                                                listOf(
                                                    credits.quoteKind
                                                        ?.replace('_', ' ')
                                                        ?.replaceFirstChar { it.uppercaseChar() }
                                                        ?: context.getString(R.string.fast_agent_current_operation),
                                                    credits.required?.toString() ?: "-",
                                                    credits.available?.toString() ?: "-",
                                                    shortfall?.toString() ?: "-",
                                                ),
                                        ),
                                        LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                        ),
                                    )
                                    addSpacer(R.dimen.fast_space_md)
                                    addText(
                                        context.getString(
                                            if (canContinue) R.string.fast_agent_credits_ready_description else R.string.fast_agent_credits_recharge_description,
                                        ),
                                        R.color.fast_white_48,
                                        R.dimen.fast_text_body_1_size,
                                        R.dimen.fast_text_body_1_line_height,
                                        false,
                                    )
                                    // The recharge button appears only when not ready; a ready
                                    // card ends with its description text.
                                    if (!canContinue) {
                                        addSpacer(R.dimen.fast_space_xl)
                                        // As for the quote button, the recharge button is enabled
                                        // only when interaction is allowed for this part and the
                                        // part is not locked.
                                        val enabled = this.canInteract(item.messageId, part) && !part.locked
                                        addView(
                                            ActionButtonView(context).apply {
                                                configure(context.getString(R.string.fast_agent_recharge_credits), enabled, primary = true) {
                                                    rechargeCredits(item.messageId, part)
                                                }
                                            },
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                dimenPx(R.dimen.fast_minimum_touch_target),
                                            ),
                                        )
                                    }
                                }
                            },
                            MessageCardLayout.createLayoutParams(),
                        )

                    is FastMessagePart.ModelSelection ->
                        row.addView(
                            ModelSelectionCard(row.context, row.actions, row.canInteract, row.selectedModelId).apply {
                                removeAllViews()
                                // optionViews is refilled below with one entry per option, keyed
                                // by option id.
                                optionViews.clear()
                                // With no options the card stays empty, with no title, list or
                                // button. Otherwise the selection falls back from the remembered
                                // choice to the part's selectedId, then to the option marked
                                // current, then to the first option.
                                if (part.options.isNotEmpty()) {
                                    // Any mediaType other than "video", ignoring case and
                                    // including null, is labelled image.
                                    val mediaLabel =
                                        if (part.mediaType.equals("video", ignoreCase = true)) "video" else "image"
                                    // A remembered choice counts only while it is still offered
                                    selectedOptionId =
                                        selectedModelId(item.messageId, part.id)
                                            ?.takeIf { id -> part.options.any { it.id == id } }
                                            ?: part.selectedId
                                            ?: part.options.firstOrNull { it.isCurrent }?.id
                                            ?: part.options.firstOrNull()?.id
                                    addView(
                                        createText(
                                            context.getString(R.string.fast_agent_choose_model_fmt, mediaLabel),
                                            R.color.fast_white_100,
                                            R.dimen.fast_text_body_2_size,
                                            R.dimen.fast_text_body_2_line_height,
                                            true,
                                        ),
                                        LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                        ),
                                    )
                                    // Detail items are joined with " · ". A stage such as
                                    // "final_review" becomes "Final review", a resource count is
                                    // added only when above zero, and the line is left out when
                                    // both are absent.
                                    val details =
                                        buildList {
                                            if (part.resourceCount > 0) {
                                                add(
                                                    context.getString(
                                                        R.string.fast_agent_model_resource_count_fmt,
                                                        part.resourceCount,
                                                        mediaLabel,
                                                    ),
                                                )
                                            }
                                            part.stage?.takeIf(String::isNotBlank)?.let { stage ->
                                                add(stage.replace('_', ' ').replaceFirstChar { it.uppercaseChar() })
                                            }
                                        }.joinToString(" · ")
                                    if (details.isNotEmpty()) {
                                        addView(
                                            createText(
                                                details,
                                                R.color.fast_white_48,
                                                R.dimen.fast_text_body_1_size,
                                                R.dimen.fast_text_body_1_line_height,
                                                false,
                                            ),
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                            ),
                                        )
                                    }
                                    addSpacer(R.dimen.fast_space_md)
                                    // clipToOutline clips the option rows to the group's outline,
                                    // which by default follows its background drawable, so rows
                                    // and dividers do not draw past its shape.
                                    val optionGroup =
                                        LinearLayout(context).apply {
                                            orientation = LinearLayout.VERTICAL
                                            setBackgroundResource(R.drawable.bg_fast_agent_model_group)
                                            clipToOutline = true
                                        }
                                    // interactive gates every option and the footer together; each
                                    // option is enabled only if it is also enabled on its own.
                                    val interactive = canInteract(item.messageId, part) && !part.locked
                                    part.options.forEachIndexed { index, option ->
                                        val isSelected = option.id == selectedOptionId
                                        val enabled = interactive && option.enabled
                                        // Each lambda captures its own option, so a click reports
                                        // that option to onOptionSelected together with the
                                        // message id and part.
                                        val onSelect = { onOptionSelected(item.messageId, part, option) }
                                        val optionView =
                                            ModelOptionView(context).apply {
                                                isEnabled = enabled
                                                isClickable = enabled
                                                isFocusable = enabled
                                                // Everything after the first child is removed, so
                                                // the view holds exactly its first child plus the
                                                // two columns added below.
                                                while (childCount > 1) {
                                                    removeViewAt(1)
                                                }
                                                val labelColumn =
                                                    LinearLayout(context).apply {
                                                        orientation = LinearLayout.VERTICAL
                                                    }
                                                labelColumn.setPadding(dimenPx(R.dimen.fast_space_xl), 0, 0, 0)
                                                // Options marked current get the current-model
                                                // marker appended after two spaces.
                                                val label =
                                                    buildString {
                                                        append(option.label)
                                                        if (option.isCurrent) {
                                                            append("  ")
                                                            append(
                                                                labelColumn.context.getString(
                                                                    R.string.fast_agent_model_current_parenthetical,
                                                                ),
                                                            )
                                                        }
                                                    }
                                                labelColumn.addView(
                                                    createText(R.color.fast_white_100, label, true),
                                                    LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    ),
                                                )
                                                // averageCredits is passed to the format string as a
                                                // Double; a null value shows the unavailable string
                                                // instead.
                                                val average =
                                                    option.averageCredits?.let {
                                                        labelColumn.context.getString(
                                                            R.string.fast_agent_model_average_per_item,
                                                            it.toDouble(),
                                                        )
                                                    } ?: labelColumn.context.getString(
                                                        R.string.fast_agent_model_average_unavailable,
                                                    )
                                                labelColumn.addView(
                                                    createText(R.color.fast_white_48, average, false),
                                                    LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    ),
                                                )
                                                // Zero width with weight 1 makes the label column
                                                // take all width left over after the credit column
                                                // wraps its content.
                                                addView(
                                                    labelColumn,
                                                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
                                                )
                                                val creditColumn =
                                                    LinearLayout(context).apply {
                                                        orientation = LinearLayout.VERTICAL
                                                        gravity = Gravity.END
                                                    }
                                                val creditsText =
                                                    createText(
                                                        R.color.fast_primary_blue_soft,
                                                        option.credits?.toString() ?: "-",
                                                        true,
                                                    )
                                                creditsText.gravity = Gravity.END
                                                creditColumn.addView(
                                                    creditsText,
                                                    LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    ),
                                                )
                                                val totalLabel =
                                                    createText(
                                                        R.color.fast_white_48,
                                                        creditColumn.context.getString(R.string.fast_agent_total_credits),
                                                        false,
                                                    )
                                                totalLabel.gravity = Gravity.END
                                                creditColumn.addView(
                                                    totalLabel,
                                                    LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    ),
                                                )
                                                addView(
                                                    creditColumn,
                                                    LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    ),
                                                )
                                                // A disabled option gets no click listener at all,
                                                // on top of isEnabled, isClickable and isFocusable
                                                // being false.
                                                setOnClickListener(if (enabled) View.OnClickListener { onSelect() } else null)
                                                setOptionSelected(isSelected)
                                                // This is what accessibility services announce as
                                                // the row's state: "selected" or "not selected",
                                                // followed by ", disabled" when the option cannot be
                                                // chosen.
                                                val stateDescription =
                                                    buildString {
                                                        append(
                                                            context.getString(
                                                                if (isSelected) {
                                                                    R.string.fast_agent_selected
                                                                } else {
                                                                    R.string.fast_agent_not_selected
                                                                },
                                                            ),
                                                        )
                                                        if (!enabled) {
                                                            append(", ")
                                                            append(context.getString(R.string.fast_disabled))
                                                        }
                                                    }
                                                androidx.core.view.ViewCompat.setStateDescription(this, stateDescription)
                                            }
                                        // Because the map is keyed by option id, a duplicate id
                                        // leaves only the last view reachable through optionViews.
                                        optionViews[option.id] = optionView
                                        optionGroup.addView(
                                            optionView,
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                dimenPx(R.dimen.fast_agent_model_option_height),
                                            ),
                                        )
                                        // Dividers go only between options, so n options get n - 1
                                        // dividers.
                                        if (index != part.options.lastIndex) {
                                            val divider = View(context)
                                            divider.setBackgroundColor(
                                                ContextCompat.getColor(context, R.color.fast_inverse_white_6),
                                            )
                                            optionGroup.addView(
                                                divider,
                                                LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    dimenPx(R.dimen.fast_agent_table_divider_height),
                                                ),
                                            )
                                        }
                                    }
                                    addView(
                                        optionGroup,
                                        LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                        ),
                                    )
                                    // The note and the continue button appear only when
                                    // interaction is allowed; a locked or non-interactive card
                                    // shows the options alone.
                                    if (interactive) {
                                        addSpacer(R.dimen.fast_space_md)
                                        addView(
                                            createText(
                                                context.getString(R.string.fast_agent_model_selection_note),
                                                R.color.fast_white_48,
                                                R.dimen.fast_text_body_1_size,
                                                R.dimen.fast_text_body_1_line_height,
                                                false,
                                            ),
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                            ),
                                        )
                                        addSpacer(R.dimen.fast_space_xl)
                                        addView(
                                            ActionButtonView(context).apply {
                                                // The button names the selected option's label, or
                                                // the raw id when no option matches it, and falls
                                                // back to the plain continue string when nothing is
                                                // selected; the button is enabled only when a
                                                // selection exists.
                                                val buttonText =
                                                    selectedOptionId?.let { id ->
                                                        context.getString(
                                                            R.string.fast_agent_continue_with_model,
                                                            part.options.firstOrNull { it.id == id }?.label ?: id,
                                                        )
                                                    } ?: context.getString(R.string.fast_agent_continue)
                                                configure(buttonText, selectedOptionId != null, primary = true) {
                                                    confirmModelSelection(item.messageId, part)
                                                }
                                            },
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                dimenPx(R.dimen.fast_minimum_touch_target),
                                            ),
                                        )
                                    }
                                }
                            },
                            MessageCardLayout.createLayoutParams(),
                        )

                    is FastMessagePart.Warning,
                    is FastMessagePart.Finish,
                    is FastMessagePart.Error,
                    -> row.addActivityPart(item.messageId, item.role, part)

                    is FastMessagePart.Unknown -> row.addActivityPart(item.messageId, item.role, part)
                }
            }

            is FastMessageImagesItem ->
                row.addView(
                    GridLayout(row.context).apply {
                        // A two-column grid filled in file order, where each file becomes a square
                        // thumbnail of fixed size with margins only on its end and bottom edges.
                        columnCount = 2
                        useDefaultMargins = false
                        item.files.forEach { file ->
                            addView(
                                ImageView(context).apply {
                                    // The file name serves as the content description, with the
                                    // generic image string when the name is null.
                                    contentDescription = file.name ?: context.getString(R.string.fast_agent_image)
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    background =
                                        GradientDrawable().apply {
                                            setColor(ContextCompat.getColor(row.context, R.color.fast_surface_s1))
                                            cornerRadius = row.dimenPx(R.dimen.fast_component_radius_lg).toFloat()
                                        }
                                    // Coil loads the url into this ImageView only when it is
                                    // non-blank; otherwise the thumbnail shows just its rounded
                                    // surface background.
                                    file.url?.takeIf(String::isNotBlank)?.let { url ->
                                        Coil.imageLoader(context).enqueue(
                                            ImageRequest
                                                .Builder(context)
                                                .data(url)
                                                .target(this)
                                                .build(),
                                        )
                                    }
                                    layoutParams =
                                        GridLayout.LayoutParams().apply {
                                            width = row.dimenPx(R.dimen.fast_media_thumbnail_size)
                                            height = row.dimenPx(R.dimen.fast_media_thumbnail_size)
                                            setMargins(0, 0, row.dimenPx(R.dimen.fast_space_md), row.dimenPx(R.dimen.fast_space_md))
                                        }
                                },
                            )
                        }
                    },
                    MessageCardLayout.createLayoutParams(),
                )

            is AgentActivityGroupItem ->
                row.addView(
                    FastAgentActivityView(
                        row.context,
                        row.actions,
                        row.canInteract,
                        row.markdownStyler,
                        row.presentationState,
                    ).apply { bind(item) },
                    MessageCardLayout.createLayoutParams(),
                )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MessageViewHolder {
        val context = parent.context
        // These lambdas read the adapter's fields each time they are called rather than copying
        // them now, so later assignments to listState or isLoading reach rows that already exist.
        val presentationState = { listState }
        val animateStreamingText = { isLoading }
        // Every row gets the same actions, callbacks, renderCache and textState instances, which
        // is how adapter-level settings and streaming progress are shared across holders.
        val rowView =
            FastMessagePartsView(
                context,
                actions,
                canInteract,
                selectedModelId,
                renderCache,
                presentationState,
                textState,
                animateStreamingText,
            )
        // The width matches the parent and the height wraps content, so a row's height follows the
        // children rebuilt on each bind.
        rowView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        // onItemSizeChanged fires after a layout that moves the row's left, top or right edge;
        // because && binds tighter than ||, the isVisible check applies only to the bottom
        // comparison.
        rowView.addOnLayoutChangeListener { changedView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom && changedView.isVisible) {
                onItemSizeChanged()
            }
        }
        return MessageViewHolder(rowView)
    }
}
