/*
 * Binds a fixed list of setting rows to a PickerController's player. Each row shows a title and,
 * when present, a subtitle and an icon. The owner kept in ownerOrSelectedId serves two jobs:
 * onCreateViewHolder inflates rows with its context, and isItemEnabled checks its current player.
 * That check is repeated on every bind, so a row can appear or vanish when rebound as the player's
 * available commands change.
 */
package ui.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import binding.ItemCreateSceneCardBinding
import com.jalderel.ai.R
import androidx.media3.common.Player as PlaybackController
import app.briviren.BriviRenScenePreset as ScenePreset
import scenes.ScenePresetClickListener
import app.briviren.SceneViewHolder

/**
 * The library-side kind 0 of [SelectableItemAdapter], as its own adapter: media3's player-control
 * settings list (rows owned by a PickerController, enabled by the player's available commands). It
 * reads internals of the served media3 UI, whose own settings adapter does this job, and the app
 * builds no kind-0 adapter; the file stays out of the build (README).
 */
internal class SelectableItemAdapterLibrary : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only constructor sets this to 0, so every when below takes its else branch.
     */
    @JvmField
    val kind: Int

    @JvmField
    val items: Any

    /**
     * Here it holds the per-row subtitles, all null at first, so each row starts with its subtitle
     * hidden until an entry is filled in.
     */
    @JvmField
    val subtitlesOrOnSelect: Any

    @JvmField
    val iconsOrListener: Any?

    @JvmField
    var ownerOrSelectedId: Any? = null

    /**
     * Titles and icons are read by the same position, so icons needs an entry for each item.
     */
    constructor(owner: PickerController, items: Array<String>, icons: Array<Drawable?>?) : super() {
        kind = 0
        ownerOrSelectedId = owner
        this.items = items
        subtitlesOrOnSelect = arrayOfNulls<String>(items.size)
        iconsOrListener = icons
    }

    override fun getItemCount(): Int {
        return when (kind) {
            else -> (items as Array<*>).size
        }
    }

    override fun getItemId(position: Int): Long {
        return when (kind) {
            else -> position.toLong()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            else -> {
                val pickerHolder = holder as PickerViewHolder
                val root = pickerHolder.root
                // A disabled row stays in the list at a size of zero by zero, so positions and
                // item ids still line up with items.
                if (isItemEnabled(position)) {
                    root.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                } else {
                    root.setLayoutParams(RecyclerView.LayoutParams(0, 0))
                }
                val title = pickerHolder.title
                val icon = pickerHolder.icon
                val subtitle = pickerHolder.subtitle
                title.setText((items as Array<String>)[position])
                val subtitleText = (subtitlesOrOnSelect as Array<String?>)[position]
                if (subtitleText == null) {
                    subtitle.setVisibility(View.GONE)
                } else {
                    subtitle.setVisibility(View.VISIBLE)
                    subtitle.setText(subtitleText)
                }
                val drawable = (iconsOrListener as Array<Drawable?>)[position]
                if (drawable == null) {
                    icon.setVisibility(View.GONE)
                } else {
                    icon.setVisibility(View.VISIBLE)
                    icon.setImageDrawable(drawable)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (kind) {
            else -> {
                // The row is inflated with the owner's context, not the parent's.
                val owner = ownerOrSelectedId as PickerController
                val view = LayoutInflater.from(owner.context)
                    .inflate(R.layout.exo_styled_settings_list_item, parent, false)
                return PickerViewHolder(owner, view)
            }
        }
    }

    /**
     * With no player set, every row is disabled. Row 0 needs command 13, row 1 needs both 30 and
     * 29, and any later row, for example position 3, is enabled whenever a player is set.
     */
    fun isItemEnabled(position: Int): Boolean {
        val owner = ownerOrSelectedId as PickerController
        val player = owner.mediaPlayer ?: return false
        if (position != 0) {
            if (position != 1) {
                return true
            }
            return (player as PlaybackController).isCommandAvailable(30) &&
                (owner.mediaPlayer as PlaybackController).isCommandAvailable(29)
        }
        return (player as PlaybackController).isCommandAvailable(13)
    }
}
