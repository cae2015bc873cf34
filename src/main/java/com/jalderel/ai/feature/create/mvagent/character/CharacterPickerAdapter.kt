/*
 * Backs one RecyclerView with whichever list the chosen constructor selects: character source
 * cards, reference assets, song, template or work search cards, or language rows. Each constructor
 * fixes kind, a diff callback and the click target, which is stored untyped in onClick.
 * onCreateViewHolder and onBindViewHolder both branch on kind and cast onClick and each item to
 * the type that kind expects, so an item or handler of another type throws ClassCastException. The
 * viewType argument is ignored, so every row of one instance uses the same holder type. Only the
 * character-card form enables stable ids, which getItemId derives from each card's key.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.ItemRowBinding
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceLambda
import com.jalderel.ai.feature.create.fast.workspace.WorkspaceClickHandler
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.feature.discover.TemplateCard
import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.feature.discover.search.KoinModuleDispatchLambda
import com.jalderel.ai.feature.discover.search.SearchItemDiffCallback
import com.jalderel.ai.feature.discover.search.SearchResultClickHandler
import com.jalderel.ai.feature.profile.settings.SettingsItem
import com.jalderel.ai.feature.profile.settings.SettingsItemViewHolder
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage
import com.jalderel.ai.spec.language.AppLanguage
import app.shared.SharedHelpers
import ui.ViewHolderFactories
import app.util.AppUtils
import v4.SongCardViewHolder
import v4.TemplateCardViewHolder
import v4.WorkViewHolder

class CharacterPickerAdapter : ListAdapter<Any, RecyclerView.ViewHolder> {

    /** Selects which list this adapter instance renders. */
    val kind: Int
    /**
     * Typed as Any because the six constructors take unrelated handler types; the create and bind
     * methods recover the real type with unchecked casts chosen by kind.
     */
    val onClick: Any

    /**
     * The marker carries no data. It gives this constructor a JVM signature distinct from the
     * other constructors that take a one-argument function, since all such function types erase to
     * the same interface.
     */
    constructor(onClick: (FastReferenceAsset) -> Unit, marker: Byte) : super(CharacterItemCallback.ASSET_CALLBACK) {
        kind = 1
        this.onClick = onClick
    }

    constructor(onClick: (AssetSource) -> Unit) : super(CharacterItemCallback.ITEM_CALLBACK) {
        kind = 0
        this.onClick = onClick
        // This must stay paired with the kind 0 branch of getItemId. With stable ids on,
        // RecyclerView expects each card's id to stay the same across list updates, while other
        // kinds report the default id.
        setHasStableIds(true)
    }

    constructor(onClick: (AppLanguage) -> Unit, marker: Char) : super(MultiTypeDiffCallback<Any>(4)) {
        kind = 5
        this.onClick = onClick
    }

    constructor(onClick: SearchResultClickHandler) : super(SearchItemDiffCallback(1)) {
        kind = 2
        this.onClick = onClick
    }

    /**
     * This takes the same handler type as the previous constructor, so the Byte marker is what
     * selects template cards instead of song cards.
     */
    constructor(onClick: SearchResultClickHandler, marker: Byte) : super(SearchItemDiffCallback(2)) {
        kind = 3
        this.onClick = onClick
    }

    constructor(onClick: FastWorkspaceLambda) : super(SearchItemDiffCallback(3)) {
        kind = 4
        this.onClick = onClick
    }

    override fun getItemId(position: Int): Long {
        when (kind) {
            0 -> {
                // Stable 64-bit hash of the card key
                val key = (getItem(position) as AssetSource).key
                // Folds each character of the key into a 64-bit value: xor the char code in, then
                // multiply, letting Long overflow wrap. Equal keys always give equal ids, an empty
                // key returns the starting value unchanged, and different keys can still collide.
                var hash = 1125899906842597L
                for (ch in key) {
                    hash = (hash xor ch.code.toLong()) * 1099511628211L
                }
                return hash
            }
            else -> return super.getItemId(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val cardHolder = holder as CharacterCardViewHolder
                val card = getItem(position) as AssetSource
                val clickRouter = onClick as (AssetSource) -> Unit
                val itemView = cardHolder.itemView
                // The branches set visibility, enabled state, selection and click listener
                // explicitly because holders are reused across card types. Skipping one of these
                // lines can leave a value from an earlier bound card on screen.
                when (card) {
                    is UploadItem -> {
                        itemView.setOnClickListener(WorkspaceClickHandler(cardHolder, clickRouter, card, 1))
                        cardHolder.uploadOverlay.visibility = View.VISIBLE
                        cardHolder.cardImage.visibility = View.GONE
                        cardHolder.cardLabel.visibility = View.GONE
                        cardHolder.cardOuter.isSelected = false
                        val title = itemView.context.getString(R.string.character_card_upload)
                        val subtitle: String? = itemView.context.getString(R.string.character_card_upload_formats)
                        cardHolder.sourceIcon.setImageResource(R.drawable.ic_lucide_plus)
                        cardHolder.sourceLabel.text = title
                        cardHolder.sourceHelper.text = subtitle
                        cardHolder.sourceHelper.visibility = if (subtitle == null) View.GONE else View.VISIBLE
                        val state = card.uploadState
                        val status = cardHolder.uploadStatusText
                        val progress = cardHolder.uploadProgress
                        // The upload state decides whether the card can be tapped and what the
                        // status overlay shows. Taps are blocked while the upload is preparing or
                        // running.
                        when (state) {
                            UploadIdle -> {
                                itemView.isEnabled = true
                                cardHolder.uploadStatusOverlay.visibility = View.GONE
                            }
                            UploadPreparing -> {
                                itemView.isEnabled = false
                                cardHolder.uploadStatusOverlay.visibility = View.VISIBLE
                                progress.visibility = View.VISIBLE
                                progress.isIndeterminate = true
                                status.text = itemView.context.getString(R.string.character_upload_preparing)
                            }
                            is Uploading -> {
                                itemView.isEnabled = false
                                cardHolder.uploadStatusOverlay.visibility = View.VISIBLE
                                progress.visibility = View.VISIBLE
                                val percent = state.percent
                                // Only the UPLOADING stage shows a real percent. For example,
                                // percent 40 puts the bar at 40 and formats the progress text with
                                // 40. Any other stage shows an indeterminate bar and the
                                // processing text.
                                val uploading = state.stage == FastReferenceUploadStage.UPLOADING
                                progress.isIndeterminate = !uploading
                                if (uploading) {
                                    progress.progress = percent
                                }
                                status.text = if (uploading) {
                                    itemView.context.getString(R.string.character_upload_progress, percent)
                                } else {
                                    itemView.context.getString(R.string.character_upload_processing)
                                }
                            }
                            is Failed -> {
                                // A failure re-enables the card and keeps the overlay visible with
                                // a message, but hides the bar.
                                itemView.isEnabled = true
                                cardHolder.uploadStatusOverlay.visibility = View.VISIBLE
                                progress.visibility = View.GONE
                                val context = itemView.context
                                // Reasons are mapped by ordinal, so reordering that enum changes
                                // the message shown, and an ordinal past 4 throws.
                                val message = when (state.reason.ordinal) {
                                    0 -> R.string.character_upload_invalid_image
                                    1 -> R.string.character_upload_too_large
                                    2 -> R.string.character_upload_conversion_failed
                                    3 -> R.string.character_upload_file_unavailable
                                    4 -> R.string.character_upload_failed
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                status.text = context.getString(message)
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                    // The my-assets card reuses the upload overlay with a folder icon and no
                    // helper text. It is always enabled and has no status overlay.
                    MyAssetsSource.INSTANCE -> {
                        itemView.isEnabled = true
                        itemView.setOnClickListener(ClickRouter(5, clickRouter, card))
                        cardHolder.uploadOverlay.visibility = View.VISIBLE
                        cardHolder.cardImage.visibility = View.GONE
                        cardHolder.cardLabel.visibility = View.GONE
                        cardHolder.uploadStatusOverlay.visibility = View.GONE
                        cardHolder.cardOuter.isSelected = false
                        val title = itemView.context.getString(R.string.character_card_my_assets)
                        cardHolder.sourceIcon.setImageResource(R.drawable.ic_lucide_folder)
                        cardHolder.sourceLabel.text = title
                        cardHolder.sourceHelper.text = null
                        cardHolder.sourceHelper.visibility = View.GONE
                    }
                    is Preset -> {
                        itemView.isEnabled = true
                        itemView.setOnClickListener(WorkspaceClickHandler(cardHolder, card, clickRouter, 2))
                        cardHolder.uploadOverlay.visibility = View.GONE
                        cardHolder.cardImage.visibility = View.VISIBLE
                        cardHolder.cardLabel.visibility = View.VISIBLE
                        val selected = card.isSelected
                        // bind runs before the label and selection are set, so the lines below
                        // override anything bind applies to those same views.
                        cardHolder.bind(card)
                        cardHolder.cardLabel.text = card.label
                        cardHolder.cardOuter.isSelected = selected
                        // Opaque white when selected, translucent white otherwise
                        cardHolder.cardLabel.setTextColor(if (selected) -1 else 0x7AFFFFFF)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1 -> {
                val assetHolder = holder as FastReferenceAssetViewHolder
                val asset = getItem(position) as FastReferenceAsset
                val clickRouter = onClick as (FastReferenceAsset) -> Unit
                val itemView = assetHolder.itemView
                // The asset name becomes the row's accessibility description.
                itemView.contentDescription = asset.name
                itemView.setOnClickListener(WorkspaceClickHandler(assetHolder, asset, clickRouter, 3))
                assetHolder.bind(asset)
            }
            // The search card kinds leave all binding to their view holders. Their click handlers
            // are passed in when onCreateViewHolder builds the holder.
            2 -> (holder as SongCardViewHolder).bind(getItem(position) as SongCard)
            3 -> (holder as TemplateCardViewHolder).bind(getItem(position) as TemplateCard)
            4 -> (holder as WorkViewHolder).bind(getItem(position) as WorkCard)
            else -> {
                val languageHolder = holder as SettingsItemViewHolder
                val item = getItem(position) as SettingsItem
                val binding = languageHolder.binding
                val root = binding.root
                binding.subtitleView.text = item.language.displayName
                // A selected language shows titleView, a bold name and the selected background.
                // Other rows hide titleView and use a medium sans-serif face.
                val selected = item.selected
                binding.titleView.visibility = if (selected) View.VISIBLE else View.GONE
                root.setBackgroundResource(
                    if (selected) R.drawable.bg_language_item_selected else R.drawable.bg_language_item
                )
                binding.subtitleView.typeface = if (selected) {
                    Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                } else {
                    Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                // The click goes to the adapter held by the holder, which onCreateViewHolder sets
                // to this adapter.
                root.setOnClickListener(ClickRouter(15, languageHolder.adapter, item))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // onClick is read once here. The kind 4 lambda captures it and forwards id and createType
        // to it on each call.
        val handler = onClick
        when (kind) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_character_card, parent, false)
                return CharacterCardViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fast_reference_asset, parent, false)
                return FastReferenceAssetViewHolder(view)
            }
            2 -> return AppUtils.createSongCardViewHolder(parent, handler as SearchResultClickHandler)
            3 -> return SharedHelpers.createTemplateCardHolder(parent, handler as SearchResultClickHandler)
            4 -> return ViewHolderFactories.createWorkViewHolder(
                parent,
                { id: String, createType: String -> (handler as FastWorkspaceLambda)(id, createType) },
                KoinModuleDispatchLambda(0),
                null,
                null,
                null,
            )
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
                // missingId always names the view checked last, so the exception reports whichever
                // lookup failed. With no tvCurrent it names tvCurrent; with tvCurrent found but no
                // tvLanguageName it names tvLanguageName.
                var missingId = R.id.tvCurrent
                val tvCurrent = ViewBindings.findChildViewById<TextView>(view, R.id.tvCurrent)
                if (tvCurrent != null) {
                    missingId = R.id.tvLanguageName
                    val tvLanguageName = ViewBindings.findChildViewById<TextView>(view, R.id.tvLanguageName)
                    if (tvLanguageName != null) {
                        // The root is cast to LinearLayout, so item_language must keep that root
                        // type or this cast throws.
                        val binding = ItemRowBinding(view as LinearLayout, tvCurrent, tvLanguageName, 0)
                        return SettingsItemViewHolder(this, binding)
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
        }
    }
}
