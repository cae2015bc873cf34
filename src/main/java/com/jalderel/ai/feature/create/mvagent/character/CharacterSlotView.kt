/*
 * Chip for one character slot; it inflates view_character_slot into itself and shows a label, a
 * thumbnail and a trash icon. The owning sheet sets the label and click listeners once, then calls
 * bind and setSelectedState on every state emission. Each of those calls therefore overwrites
 * everything the previous call showed.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import coil.dispose
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.image.RoundedImageView
import com.jalderel.ai.ui.widgets.music.TouchDelegateHelper.scheduleTouchDelegate as bindScreenInsetsToActions

/**
 * Single-slot chip view: shows label + thumbnail + trash icon overlay.
 */
class CharacterSlotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView:  RoundedImageView
    private val labelView:  TextView
    private val trashView:  ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_character_slot, this, true)
        imageView = findViewById(R.id.slot_image)
        labelView = findViewById(R.id.slot_label)
        trashView = findViewById(R.id.slot_trash)

        // Starts unhighlighted; setSelectedState swaps between the two chip drawables afterwards.
        background = ContextCompat.getDrawable(context, R.drawable.bg_chip_slot_unselected)
        // The chip itself takes clicks, so taps outside the trash icon reach the slot-selection
        // listener the sheet sets.
        isClickable = true
        isFocusable = true
    }

    fun setLabel(text: String) {
        labelView.text = text
    }

    fun setOnTrashClickListener(listener: View.OnClickListener) {
        trashView.setOnClickListener(listener)
    }

    /**
     * Restores the visual state of the view from a [CharacterSlot] (preset or custom).
     */
    fun bind(slot: CharacterSlot) {
        // A preset id takes priority over an uploaded URI. A slot with neither shows no image and
        // hides the trash icon.
        when {
            slot.presetId != null -> {
                imageView.dispose()
                // Preset keys carry a "preset_" prefix (see Preset.getKey), which is stripped
                // before the catalog lookup. If the id is not in the catalog, no new image is
                // loaded.
                val preset = CharacterCatalog.findCharacter(slot.presetId.removePrefix("preset_"))
                if (preset != null) {
                    imageView.load(preset.remoteImageUrl) {
                        placeholder(preset.placeholderRes)
                        error(preset.placeholderRes)
                        crossfade(false)
                    }
                }
                trashView.isVisible = true
            }
            // Custom slots load the URI as given, whether it is a device content URI or an
            // uploaded URL.
            slot.uploadedUri != null -> {
                imageView.load(slot.uploadedUri) {
                    crossfade(false)
                }
                trashView.isVisible = true
            }
            else -> {
                imageView.dispose()
                imageView.setImageDrawable(null)
                trashView.isVisible = false
            }
        }
        bindScreenInsetsToActions(this, listOf(trashView))
    }

    /**
     * Sets the border highlight. Caller should only pass true when a meaningful
     * slot selection is active (i.e. both slots are filled).
     */
    fun setSelectedState(active: Boolean) {
        background = ContextCompat.getDrawable(
            context,
            if (active) R.drawable.bg_chip_slot_selected else R.drawable.bg_chip_slot_unselected
        )
    }
}
