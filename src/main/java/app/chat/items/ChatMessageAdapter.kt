/*
 * Renders a chat stream of ChatGenerateMessage items in a RecyclerView, giving each concrete
 * message class its own view type, layout and view holder. getItemViewType maps an item's class to
 * a TYPE_ constant, onCreateViewHolder inflates the layout for that constant, and onBindViewHolder
 * casts the holder back and fills it from the item. The three mappings must agree: a class paired
 * with the wrong constant or holder fails at the cast during binding. User taps leave the adapter
 * only through the three constructor callbacks, wrapped in listener objects that are rebuilt on
 * every bind.
 */
package app.chat.items

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.spec.agent.ChatCommand
import com.jalderel.ai.feature.create.fast.agent.FastViewClickListener
import com.jalderel.ai.feature.create.fast.creative.RetryClickListener
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

/**
 * Chat list adapter: every ChatGenerateMessage subtype maps to its own view type
 * and bubble layout.
 */
class ChatMessageAdapter(
    private val onChatCommand: (ChatCommand) -> Unit,
    private val onToggleExpansion: (ChatGenerateMessage) -> Unit,
    private val onEntryClick: () -> Unit,
) : ListAdapter<ChatGenerateMessage, RecyclerView.ViewHolder>(
    DIFF_CALLBACK
) {

    /**
     * The first matching is-check picks the type, so an AgentContinueMessage yields TYPE_CONTINUE
     * (4). A class with no branch throws IllegalStateException, naming the class, before any
     * holder is created for it.
     */
    override fun getItemViewType(position: Int): Int = when (val m = getItem(position)) {
        is UserItem -> TYPE_USER
        is ThinkingItem -> TYPE_THINKING
        is LoadingItem -> TYPE_LOADING
        is EntryItem -> TYPE_ENTRY
        is AgentContinueMessage -> TYPE_CONTINUE
        is CostConfirmMessage -> TYPE_COST
        is RetryMessage -> TYPE_RETRY
        is StepNameItem -> TYPE_STEP_NAME
        is AssistantStreamMessage -> TYPE_ASSISTANT_STREAM
        is RefundCreditsItem -> TYPE_REFUND
        is ContinueWithoutMemoryMessage -> TYPE_CONTINUE_OPTIONS
        is InsufficientCreditsItem -> TYPE_BOOST
        is FallbackChipItem -> TYPE_FALLBACK_CHIP
        is LoadingWaveItem -> TYPE_LOADING_WAVE
        is ErrorItem -> TYPE_ERROR
        else -> error("Unmapped ChatGenerateMessage subclass: ${m::class.simpleName}")
    }

    /**
     * Inflating with attachToRoot false lets the parent supply layout params while RecyclerView
     * itself attaches the view. Any viewType not in the companion constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_USER -> UserViewHolder(inflater.inflate(R.layout.item_chat_user, parent, false))
            TYPE_THINKING ->
                ThinkingViewHolder(inflater.inflate(R.layout.item_chat_thinking, parent, false))
            TYPE_ENTRY ->
                TitleBodyViewHolder(inflater.inflate(R.layout.item_chat_entry, parent, false))
            TYPE_CONTINUE ->
                TitleContinueViewHolder(
                    inflater.inflate(R.layout.item_chat_agent_continue, parent, false)
                )
            TYPE_COST ->
                InvoiceViewHolder(inflater.inflate(R.layout.item_chat_agent_cost, parent, false))
            TYPE_RETRY ->
                RetryViewHolder(inflater.inflate(R.layout.item_chat_agent_retry, parent, false))
            TYPE_LOADING ->
                LoadingLabelViewHolder(
                    inflater.inflate(R.layout.item_chat_loading, parent, false)
                )
            TYPE_STEP_NAME ->
                StepNameViewHolder(inflater.inflate(R.layout.item_chat_step_name, parent, false))
            TYPE_ASSISTANT_STREAM ->
                StreamViewHolder(
                    inflater.inflate(R.layout.item_chat_assistant_stream, parent, false)
                )
            TYPE_REFUND ->
                RefundViewHolder(inflater.inflate(R.layout.item_chat_refund, parent, false))
            TYPE_CONTINUE_OPTIONS ->
                ContinueOptionsViewHolder(
                    inflater.inflate(R.layout.item_chat_continue_no_memory, parent, false)
                )
            TYPE_BOOST ->
                BoostViewHolder(inflater.inflate(R.layout.item_chat_insufficient, parent, false))
            TYPE_FALLBACK_CHIP ->
                FallbackViewHolder(
                    inflater.inflate(R.layout.item_chat_fallback_chip, parent, false)
                )
            TYPE_LOADING_WAVE ->
                LoadingWaveViewHolder(
                    inflater.inflate(R.layout.item_chat_loading_wave, parent, false)
                )
            TYPE_ERROR ->
                ErrorViewHolder(inflater.inflate(R.layout.item_chat_error, parent, false))
            else -> error("Unknown viewType=$viewType")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's context resolves the formatted string resources used by several branches
        // below.
        val ctx = holder.itemView.context
        // No else branch is needed here, because getItemViewType has already thrown for any
        // unmapped class before binding is reached.
        when (val message = getItem(position)) {
            is UserItem -> (holder as UserViewHolder).text.setText(message.text)

            is ThinkingItem -> (holder as ThinkingViewHolder).let { h ->
                h.label.setText(message.label)
                // Body text is set even while hidden, so expanding needs only a rebind with the
                // flag changed.
                h.body.setText(message.body)
                // The body shows only when expanded and non-blank: an expanded item whose body is
                // "  " stays hidden.
                h.body.isVisible = (message.isExpanded) && message.body.isNotBlank()
                // The header label names the action a tap will take: the collapse text while
                // expanded, the expand text otherwise.
                h.collapse.setText(if (message.isExpanded) {
                    R.string.chat_thinking_collapse
                } else {
                    R.string.chat_thinking_expand
                })
                // The listener captures this bound message, so it is replaced on every bind and a
                // recycled holder never reports its previous item.
                h.thinkingHeader.setOnClickListener(
                    ActionClickListener(0, onToggleExpansion, message)
                )
            }

            is LoadingItem -> (holder as LoadingLabelViewHolder).let { h ->
                val label = message.label
                // Holders are recycled, so visibility is set on both paths; setting only the
                // visible case would leave a label hidden by an earlier blank item.
                if (label.isBlank()) {
                    h.loadingLabel.isVisible = false
                } else {
                    h.loadingLabel.isVisible = true
                    h.loadingLabel.setText(label)
                }
            }

            is EntryItem -> (holder as TitleBodyViewHolder).let { h ->
                h.title.setText(message.title)
                // Same show-or-hide pattern as the loading label: a blank body hides the view,
                // otherwise it is shown with the text.
                message.body.let { body ->
                    if (body.isBlank()) {
                        h.body.isVisible = false
                    } else {
                        h.body.isVisible = true
                        h.body.setText(body)
                    }
                }
                // The whole row is the click target and forwards to onEntryClick, which takes no
                // argument, so the entry item is not passed along.
                h.itemView.setOnClickListener(FastViewClickListener(18, onEntryClick))
            }

            is AgentContinueMessage -> (holder as TitleContinueViewHolder).let { h ->
                message.title.let { title ->
                    if (title.isBlank()) {
                        // Hiding rather than clearing the text stops a blank title from leaving an
                        // empty gap in the bubble.
                        h.title.isVisible = false
                    } else {
                        h.title.isVisible = true
                        h.title.setText(title)
                    }
                }
                // The listener is rebuilt on each bind around onChatCommand, the same callback the
                // cost and options buttons use.
                h.continueButton
                    .setOnClickListener(CommandClickListener(onChatCommand, 0))
            }

            is CostConfirmMessage -> (holder as InvoiceViewHolder).let { h ->
                h.title.setText("Next step will consume credits")
                h.itemName.setText(message.itemName)
                // Quantity and unit price go through separate format resources, so each can carry
                // its own unit wording.
                h.quantity.setText(ctx.getString(R.string.chat_cost_qty_fmt, message.quantity))
                h.unitPrice
                    .setText(ctx.getString(R.string.chat_cost_credits_fmt, message.unitPrice))
                // The total is computed here rather than stored on the message: quantity 3 and
                // unit price 20 show 60.
                h.total.setText(
                    ctx.getString(
                        R.string.chat_cost_credits_fmt,
                        message.quantity * message.unitPrice
                    )
                )
                h.confirmButton.setOnClickListener(
                    CommandClickListener(onChatCommand, 1)
                )
            }

            is RetryMessage -> (holder as RetryViewHolder).let { h ->
                message.title.let { title ->
                    if (title.isBlank()) {
                        h.title.isVisible = false
                    } else {
                        h.title.isVisible = true
                        h.title.setText(title)
                    }
                }
                message.reason.let { reason ->
                    if (reason.isBlank()) {
                        h.reason.isVisible = false
                    } else {
                        h.reason.isVisible = true
                        h.reason.setText(reason)
                    }
                }
                // Only an explicit true switches the button to "retry now".
                val partialFailed = (message.isPartialFailed == true)
                // One partialFailed value drives both the label and the listener, so the text and
                // the action always agree; null and false both give chat_retry.
                h.retryButton
                    .setText(if (partialFailed) R.string.chat_retry_now else R.string.chat_retry)
                h.retryButton
                    .setOnClickListener(
                        RetryClickListener(
                            onChatCommand,
                            partialFailed
                        )
                    )
            }

            is StepNameItem -> (holder as StepNameViewHolder).let { h ->
                h.stepName.setText(ctx.getString(R.string.chat_step_now_fmt, message.displayName))
            }

            is AssistantStreamMessage -> (holder as StreamViewHolder).let { h ->
                h.streamText.setText(message.text)
            }

            is RefundCreditsItem -> (holder as RefundViewHolder).let { h ->
                h.refund.setText(ctx.getString(R.string.chat_cost_credits_fmt, message.refund))
                // Refund, apology and total share one credits format, and the total comes from the
                // message instead of being summed here.
                h.apology
                    .setText(ctx.getString(R.string.chat_cost_credits_fmt, message.apology))
                h.total.setText(ctx.getString(R.string.chat_cost_credits_fmt, message.total))
            }

            is ContinueWithoutMemoryMessage -> (holder as ContinueOptionsViewHolder).let { h ->
                h.continueButton
                    .setOnClickListener(
                        CommandClickListener(onChatCommand, 2)
                    )
                // Each of the two buttons gets its own listener around onChatCommand, each with a
                // different integer argument.
                h.continueNoMemoryButton.setOnClickListener(
                    CommandClickListener(onChatCommand, 3)
                )
            }

            is InsufficientCreditsItem -> (holder as BoostViewHolder).let { h ->
                h.boostButton.setOnClickListener(NoOpClickListener())
            }

            is FallbackChipItem -> (holder as FallbackViewHolder).let { h ->
                h.fallbackText.setText(
                    ctx.getString(
                        R.string.chat_fallback_chip_fmt,
                        message.name,
                        message.status
                    )
                )
            }

            is LoadingWaveItem -> Unit

            is ErrorItem -> (holder as ErrorViewHolder).let { h ->
                h.errorText.setText(message.text)
            }
        }
    }

    /**
     * The values only need to be distinct, and they must be used identically by getItemViewType
     * and onCreateViewHolder.
     */
    private companion object {
        /**
         * Being in the companion object, this one diff callback instance is shared by every
         * adapter instance.
         */
        val DIFF_CALLBACK = MultiTypeDiffCallback<ChatGenerateMessage>(17)

        const val TYPE_USER = 1
        const val TYPE_THINKING = 2
        const val TYPE_ENTRY = 3
        const val TYPE_CONTINUE = 4
        const val TYPE_COST = 5
        const val TYPE_RETRY = 6
        const val TYPE_LOADING = 7
        const val TYPE_STEP_NAME = 8
        const val TYPE_ASSISTANT_STREAM = 9
        const val TYPE_REFUND = 10
        const val TYPE_CONTINUE_OPTIONS = 11
        const val TYPE_BOOST = 12
        const val TYPE_FALLBACK_CHIP = 13
        const val TYPE_LOADING_WAVE = 14
        const val TYPE_ERROR = 15
    }
}
