/*
 * Binds a list of FastCreativeOption values into one of three presentations: carousel cards, four
 * cards, or a list whose first row is a hero row. The secondary constructor picks that
 * presentation through the types of its callbacks. Every RecyclerView override switches on kind.
 * onCreateViewHolder inflates a layout and checks its required children. onBindViewHolder reads
 * options[position] and fills in text, selection, enabled look, focus listener and click action.
 * submitList replaces options and rebinds all items, while the payload overload refreshes only the
 * pressed and enabled look when handed one of the companion's payload objects. onViewRecycled
 * undoes the pressed, alpha and scale changes, so a reused view starts from its default look.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings
import cardbinding.CardItemBinding
import compat.ColorResolver
import com.jalderel.ai.R
import com.jalderel.ai.debugtest.DebugTestDispatcher
import listbinding.HeroItemBinding
import java.lang.Math
import app.ui.binding.ItemRowBinding
import viewutil.applyLineHeight
import viewutil.setEnabledAction

/**
 * RecyclerView adapter for the fast creative options. Depending on the constructor it shows
 * carousel cards, four cards, or a list whose first row is a hero row.
 */
class FastCreativeAdapter private constructor(
    private val kind: Kind,
    @JvmField val onOptionClicked: CardCallbacks,
    @JvmField val onOptionFocused: Function1<*, *>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the callback types differ between the three overloads, so they alone decide which
     * overload is called and therefore which Kind the adapter gets.
     */
    constructor(
        onOptionClicked: CardCallbacks,
        onOptionPressed: CarouselOptionCallback,
        onOptionFocused: CarouselOptionCallback,
    ) : this(Kind.CAROUSEL, onOptionClicked, onOptionFocused)

    constructor(
        onOptionClicked: CardCallbacks,
        onOptionPressed: FourCardOptionCallback,
        onOptionFocused: FourCardOptionCallback,
    ) : this(Kind.FOUR_CARD, onOptionClicked, onOptionFocused)

    constructor(
        onOptionClicked: CardCallbacks,
        onOptionPressed: ListOptionCallback,
        onOptionFocused: ListOptionCallback,
    ) : this(Kind.LIST, onOptionClicked, onOptionFocused)

    /**
     * Fixed for the adapter's lifetime, so one instance never mixes view holder types from
     * different presentations.
     */
    private enum class Kind { FOUR_CARD, CAROUSEL, LIST }

    /**
     * Assigning this directly does not notify RecyclerView; submitList does both.
     */
    var options: List<FastCreativeOption> = emptyList()

    /**
     * Compared with option.id at bind time, so changing it shows up only after the affected items
     * are rebound.
     */
    var selectedId: String? = null

    var focusedId: String? = null

    /** The collectors' names for [selectedId] and [focusedId]. */
    var selectedOptionId: String? by this::selectedId
    /**
     * Both aliases delegate to the property references, so reading or writing selectedOptionId or
     * styleId reads or writes the same backing field as selectedId or focusedId.
     */
    var styleId: String? by this::focusedId

    /** Shows [list] in full (the sheets rebind every item). */
    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<FastCreativeOption>) {
        options = list
        // Rebinds every visible item without item animations, so every item picks up the new list
        // and the current selectedId.
        notifyDataSetChanged()
    }

    /**
     * In every kind the count equals options.size, so in LIST the hero is options[0] itself and
     * not an extra row on top of the list.
     */
    override fun getItemCount(): Int =
        when (kind) {
            Kind.FOUR_CARD -> options.size
            Kind.CAROUSEL -> options.size
            Kind.LIST -> options.size
        }

    /**
     * In LIST, position 0 gets 1 (hero) and every other position gets 2 (row); the other kinds
     * return the default type 0 because they use a single layout.
     */
    override fun getItemViewType(position: Int): Int =
        when (kind) {
            Kind.LIST -> if (position == 0) TYPE_HERO else TYPE_ROW
            else -> super.getItemViewType(position)
        }

    /**
     * Each branch inflates its layout and looks up children in a fixed order, setting missingId
     * before each lookup. The thrown message then names the first child that is absent; for
     * example, if collage is found but coming_soon_overlay is not, the message names
     * coming_soon_overlay.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (kind) {
            Kind.FOUR_CARD -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_fast_creative_four_card, parent, false)
                var missingId = R.id.collage
                val collage = ViewBindings.findChildViewById<FastCreativeCollageView>(view, R.id.collage)
                if (collage != null) {
                    missingId = R.id.coming_soon_overlay
                    val comingSoonOverlay = ViewBindings.findChildViewById<FrameLayout>(view, R.id.coming_soon_overlay)
                    if (comingSoonOverlay != null) {
                        missingId = R.id.subtitle
                        val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                        if (subtitle != null) {
                            missingId = R.id.title
                            val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                            if (title != null) {
                                val binding =
                                    CardItemBinding(view as FrameLayout, collage, comingSoonOverlay, subtitle, title, 5)
                                return OptionViewHolder(this, binding)
                            }
                        }
                    }
                }
                // getResourceName gives the full name, such as "com.jalderel.ai:id/title".
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }

            Kind.CAROUSEL -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_fast_creative_carousel_card, parent, false)
                var missingId = R.id.artwork
                val artwork = ViewBindings.findChildViewById<ImageView>(view, R.id.artwork)
                if (artwork != null) {
                    missingId = R.id.subtitle
                    val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                    if (subtitle != null) {
                        missingId = R.id.title
                        val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                        if (title != null) {
                            val binding = FourSlotBinding(view as FrameLayout, artwork, subtitle, title, 17)
                            return FastCreativeOptionViewHolder(this, binding)
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }

            // viewType 1 here is TYPE_HERO. missingId starts as title, which is the right name
            // when artwork and subtitle were found but title was not.
            Kind.LIST -> {
                var missingId = R.id.title
                if (viewType == 1) {
                    val view =
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_fast_creative_list_hero, parent, false)
                    // The hero layout must contain artwork even though only subtitle and title are
                    // handed to the binding.
                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.artwork) != null) {
                        val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                        if (subtitle != null) {
                            val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                            if (title != null) {
                                val binding = HeroItemBinding(view as FrameLayout, subtitle, title, 27)
                                return FastCreativeCarouselViewHolder(this, binding)
                            }
                        } else {
                            missingId = R.id.subtitle
                        }
                    } else {
                        missingId = R.id.artwork
                    }
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
                }
                // Any other viewType, in practice TYPE_ROW, gets the plain row layout.
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_fast_creative_list_row, parent, false)
                val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                if (subtitle != null) {
                    val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                    if (title != null) {
                        // Unlike the other bindings, this one takes title before subtitle.
                        val binding = ItemRowBinding(view as LinearLayout, title, subtitle, 2)
                        return FastCreativeListViewHolder(this, binding)
                    }
                } else {
                    missingId = R.id.subtitle
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            // These casts hold because onCreateViewHolder built the holder for the same kind.
            Kind.FOUR_CARD -> bindFourCard(holder as OptionViewHolder, position)
            Kind.LIST -> {
                // Position 0 is the hero, so options[0] fills the hero and the rest fill rows.
                val option = options[position]
                when (holder) {
                    is FastCreativeCarouselViewHolder -> {
                        val b = holder.binding
                        val adapter = holder.adapter
                        val root = b.root as FrameLayout
                        (b.title as TextView).text = option.title
                        (b.subtitle as TextView).text = option.subtitle.orEmpty()
                        // Selection is by id equality, so options that share an id all show as
                        // selected.
                        root.isSelected = option.id == adapter.selectedId
                        root.isEnabled = option.enabled
                        // Clears a pressed state that a reused view could otherwise still show.
                        root.isPressed = false
                        // Sets alpha from the enabled flag and resets scale to 1.
                        applyEnabledStyle(adapter, root, option.enabled)
                        root.isFocusable = true
                        root.setOnFocusChangeListener(FieldFocusListener(adapter, option, 0))
                        root.setEnabledAction(option.enabled, SpecInvokeAction(adapter, option, 0))
                        root.contentDescription = option.title
                    }
                    is FastCreativeListViewHolder -> {
                        val b = holder.binding
                        val adapter = holder.adapter
                        b.titleView.text = option.title
                        b.subtitleView.text = option.subtitle.orEmpty()
                        // Rows hide a null or blank subtitle, while the hero keeps its subtitle
                        // view and shows empty text instead.
                        b.subtitleView.visibility =
                            if (option.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
                        b.root.isSelected = option.id == adapter.selectedId
                        b.root.isEnabled = option.enabled
                        b.root.isPressed = false
                        applyEnabledStyle(adapter, b.root, option.enabled)
                        b.root.setOnFocusChangeListener(FieldFocusListener(adapter, option, 1))
                        b.root.setEnabledAction(option.enabled, SpecInvokeAction(adapter, option, 1))
                        b.root.contentDescription = option.title
                    }
                }
            }
            Kind.CAROUSEL -> bindCarousel(holder as FastCreativeOptionViewHolder, position)
        }
    }

    /**
     * Payloads are matched by identity, since the companion markers are plain Object instances. An
     * empty payload list, or one without the kind's marker, leads to a full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        when (kind) {
            // With carouselPayload only holder.bindOption runs, so artwork, text, selection and
            // listeners keep their previous values.
            Kind.CAROUSEL ->
                if (payloads.contains(carouselPayload)) {
                    (holder as FastCreativeOptionViewHolder).bindOption(options[position])
                } else {
                    bindCarousel(holder as FastCreativeOptionViewHolder, position)
                }
            Kind.LIST ->
                when {
                    // Only the pressed state and the enabled look are refreshed; text, selection
                    // and listeners stay as they were last bound.
                    payloads.contains(listPayload) ->
                        when (holder) {
                            is FastCreativeCarouselViewHolder -> {
                                val option = options[position]
                                val root = holder.binding.root as FrameLayout
                                root.isPressed = false
                                applyEnabledStyle(holder.adapter, root, option.enabled)
                            }
                            is FastCreativeListViewHolder -> {
                                val option = options[position]
                                val root = holder.binding.root
                                root.isPressed = false
                                applyEnabledStyle(holder.adapter, root, option.enabled)
                            }
                        }
                    else -> onBindViewHolder(holder, position)
                }
            // fourCardPayload (also SELECTION_PAYLOAD) calls only resetView; otherwise the whole
            // card is rebound.
            Kind.FOUR_CARD ->
                if (payloads.contains(fourCardPayload)) {
                    (holder as OptionViewHolder).resetView(options[position])
                } else {
                    bindFourCard(holder as OptionViewHolder, position)
                }
        }
    }

    /**
     * Resets the transforms a bound item may have changed, so a view taken from the pool starts
     * fully opaque and unpressed. In CAROUSEL only the pressed state and alpha are reset.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (kind) {
            Kind.FOUR_CARD -> {
                val root = (holder as OptionViewHolder).binding.root as FrameLayout
                root.isPressed = false
                root.alpha = 1f
                root.scaleX = 1f
                root.scaleY = 1f
            }
            Kind.CAROUSEL -> {
                val root = (holder as FastCreativeOptionViewHolder).binding.c as FrameLayout
                root.isPressed = false
                root.alpha = 1f
            }
            Kind.LIST ->
                when (holder) {
                    is FastCreativeCarouselViewHolder -> {
                        val root = holder.binding.root as FrameLayout
                        root.isPressed = false
                        root.alpha = 1f
                        root.scaleX = 1f
                        root.scaleY = 1f
                    }
                    is FastCreativeListViewHolder -> {
                        val root = holder.binding.root
                        root.isPressed = false
                        root.alpha = 1f
                        root.scaleX = 1f
                        root.scaleY = 1f
                    }
                }
        }
    }

    /**
     * Chooses artwork by option id and sizes it to a fixed height while keeping its aspect ratio.
     * It offsets the artwork for some ids, then sets text, selection, focus listener, click action
     * and content description. Both full-bind paths of CAROUSEL call it.
     */
    fun bindCarousel(holder: FastCreativeOptionViewHolder, position: Int) {
        val option = options[position]
        val binding = holder.binding
        val adapter = holder.adapter
        val artwork = binding.d as ImageView
        val root = binding.c as FrameLayout
        val enabled = option.enabled
        // Any id not listed, "mv_agent" included, gets the mv artwork.
        artwork.setImageResource(
            when (option.id) {
                "music_cover" -> R.drawable.fast_creative_cover
                "onbeat" -> R.drawable.fast_creative_onbeat
                "v2m" -> R.drawable.fast_creative_video_to_music
                else -> R.drawable.fast_creative_mv
            },
        )
        // When the image has no drawable, the layout params and translations are left as set by
        // the previous bind of this view.
        artwork.drawable?.let { drawable ->
            val artworkHeight =
                root.resources.getDimensionPixelSize(
                    if (option.id == "music_cover") {
                        R.dimen.fast_creative_carousel_cover_artwork_height
                    } else {
                        R.dimen.fast_creative_carousel_artwork_height
                    },
                )
            // Keep the artwork's aspect ratio at the fixed height.
            val artworkWidth =
                Math.round(artworkHeight * drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight)
            // For example, a height of 120 px and a 300×200 drawable give round(120 × 300 / 200) =
            // 180 px wide.
            val params = artwork.layoutParams as FrameLayout.LayoutParams
            params.width = artworkWidth
            params.height = artworkHeight
            // Anchors the resized artwork to the bottom centre of the card.
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            artwork.layoutParams = params
            // Each offset is set to 0 for other ids, so a recycled view does not keep the offset
            // of an mv_agent or music_cover card.
            artwork.translationX =
                if (option.id == "mv_agent") {
                    root.resources.getDimension(R.dimen.fast_creative_carousel_mv_artwork_offset_x)
                } else {
                    0f
                }
            artwork.translationY =
                if (option.id == "music_cover") {
                    root.resources.getDimension(R.dimen.fast_creative_carousel_cover_artwork_offset_y)
                } else {
                    0f
                }
        }
        (binding.i as TextView).text = option.title
        (binding.e as TextView).text = option.subtitle.orEmpty()
        root.isSelected = option.id == adapter.selectedId
        root.isEnabled = enabled
        // This is the same call the carouselPayload path makes on its own.
        holder.bindOption(option)

        root.setOnFocusChangeListener(TextFocusListener(adapter, option, 0))
        root.setEnabledAction(enabled, DebugTestDispatcher(1, adapter, option))

        // A null subtitle is dropped, so title "A" and subtitle "B" give "A. B", and a null
        // subtitle gives just "A".
        root.contentDescription = listOfNotNull(option.title, option.subtitle).joinToString(". ")
    }

    /**
     * Colours the collage by option id and sizes the subtitle's text style by id. It then shows
     * the coming-soon overlay for disabled options and sets selection, focus listener, click
     * action and content description. Both full-bind paths of FOUR_CARD call it.
     */
    fun bindFourCard(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        val adapter = holder.adapter
        val binding = holder.binding
        val collage = binding.collage as FastCreativeCollageView
        val title = binding.title as TextView
        val subtitle = binding.subtitle as TextView
        val root = binding.root as FrameLayout

        // music_cover and onbeat use the same two greens in swapped order. v2m uses blue with the
        // soft shade first, and every other id, mv_agent included, uses blue with the soft shade
        // second.
        val (primaryColorRes, secondaryColorRes) =
            when (option.id) {
                "music_cover" -> R.color.fast_primary_green_soft to R.color.fast_primary_green
                "v2m" -> R.color.fast_primary_blue_soft to R.color.fast_primary_blue
                "onbeat" -> R.color.fast_primary_green to R.color.fast_primary_green_soft
                else -> R.color.fast_primary_blue to R.color.fast_primary_blue_soft
            }
        collage.primaryColor = ColorResolver.getColor(collage.context, primaryColorRes)
        collage.secondaryColor = ColorResolver.getColor(collage.context, secondaryColorRes)
        // Requests a redraw so the new colours appear on a view that may already have been drawn.
        collage.invalidate()

        title.text = option.title
        subtitle.text = option.subtitle.orEmpty()
        title.applyLineHeight(root.resources.getDimensionPixelSize(R.dimen.fast_text_title_2_line_height))

        // The mv_agent and music_cover cards use the larger, brighter caption style.
        val longForm = option.id == "mv_agent" || option.id == "music_cover"
        // getDimension already returns pixels, so the size is given in PX; passing it as SP would
        // scale it a second time.
        subtitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            root.resources.getDimension(if (longForm) R.dimen.fast_text_caption_1_size else R.dimen.fast_text_caption_2_size),
        )
        subtitle.applyLineHeight(
            root.resources.getDimensionPixelSize(
                if (longForm) R.dimen.fast_text_caption_1_line_height else R.dimen.fast_text_caption_2_line_height,
            ),
        )
        subtitle.setTextColor(
            ColorResolver.getColor(root.context, if (longForm) R.color.fast_white_72 else R.color.fast_white_48),
        )

        root.isSelected = option.id == adapter.selectedId
        root.isEnabled = option.enabled
        (binding.comingSoonOverlay as FrameLayout).visibility = if (option.enabled) View.GONE else View.VISIBLE
        // This is the same call the fourCardPayload path makes on its own.
        holder.resetView(option)

        root.setOnFocusChangeListener(TextFocusListener(adapter, option, 1))
        root.setEnabledAction(option.enabled, DebugTestDispatcher(2, adapter, option))

        // Null and blank parts are dropped before joining. For example, a disabled option titled
        // "MV" with a blank subtitle reads "MV" followed by ". " and the coming-soon text.
        val comingSoon = root.context.getString(R.string.creative_coming_soon)
        root.contentDescription = listOfNotNull(
            option.title,
            option.subtitle,
            if (option.enabled) null else comingSoon,
        ).filter { it.isNotBlank() }.joinToString(". ")
    }

    companion object {
        // Payloads that only refresh the pressed and enabled look of a bound item.
        @JvmField
        val carouselPayload = Object()

        /**
         * Each marker is a distinct Object, so payload matching tells the three kinds apart by
         * identity alone.
         */
        @JvmField
        val fourCardPayload = Object()

        @JvmField
        val listPayload = Object()

        /** The four-card collector's name for [fourCardPayload]. */
        @JvmField
        val SELECTION_PAYLOAD = fourCardPayload

        /**
         * Turns an integer percent resource into alpha; a resource value of 40 would give 0.4.
         * Scale always returns to 1, so every bind and payload refresh clears any scale left on
         * the view.
         */
        @JvmStatic
        fun applyEnabledStyle(adapter: FastCreativeAdapter, view: View, enabled: Boolean) {
            view.alpha =
                if (enabled) 1f else view.resources.getInteger(R.integer.fast_creative_disabled_alpha_percent) / 100f
            view.scaleX = 1f
            view.scaleY = 1f
        }

        /**
         * Must equal the literal 1 that onCreateViewHolder checks for the hero; change both
         * together.
         */
        private const val TYPE_HERO = 1
        private const val TYPE_ROW = 2
    }
}

/** The adapter's pressed/focused callbacks per presentation: the sheets' own id handlers. */
typealias CarouselOptionCallback = OptionCallback
/**
 * The three constructor overloads differ only in these aliased types, so each must expand to a
 * distinct type or the overloads clash.
 */
typealias FourCardOptionCallback = FourCardSelectionHandler
typealias ListOptionCallback = ListSheetSelectionHandler

/** Focus listener of the list sheet's hero and rows. */
typealias FieldFocusListener = HeroFocusListener

/** Deferred carousel work (kind 0 recomputes the card transforms). */
typealias CarouselDialogRunnable = CarouselRefreshRunnable

/** The four-card sheet's state is the picker state. */
typealias FastCreativeUiState = FastCreativePickerState
