/*
 * Binds one character preset card in a RecyclerView, looking up its card, image, upload and status
 * views once when the holder is built. Each bind() shows an indeterminate loading overlay, cancels
 * any image request still pending on the card, and then queues a Coil request for the preset's
 * image URL. The preset's background resource serves as both placeholder and error drawable, and
 * load results go to a ReferenceImageListener that is handed this holder.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.card.GradientStrokeFrame
import com.jalderel.ai.ui.widgets.image.RoundedImageView

class CharacterCardViewHolder(
    view: View,
) : RecyclerView.ViewHolder(view) {
    val cardOuter: GradientStrokeFrame = itemView.findViewById(R.id.card_outer)
    val cardImage: RoundedImageView = itemView.findViewById(R.id.card_image)
    val uploadOverlay: LinearLayout = itemView.findViewById(R.id.upload_overlay)
    val sourceIcon: ImageView = itemView.findViewById(R.id.source_icon)
    val sourceLabel: TextView = itemView.findViewById(R.id.source_label)
    val sourceHelper: TextView = itemView.findViewById(R.id.source_helper)
    val cardLabel: TextView = itemView.findViewById(R.id.card_label)
    val uploadStatusOverlay: View = itemView.findViewById(R.id.upload_status_overlay)
    val uploadProgress: ProgressBar = itemView.findViewById(R.id.upload_progress)
    val uploadStatusText: TextView = itemView.findViewById(R.id.upload_status_text)
    /** Set when the preview image failed to load; a tap then retries the load instead of selecting. */
    @JvmField var loadFailed: Boolean = false
    val isImageLoaded: Boolean get() = loadFailed

    fun bind(preset: Preset) {
        // Reset on every bind so a failure flag left by the item this recycled holder showed
        // earlier does not carry over to the new preset.
        loadFailed = false
        uploadStatusOverlay.visibility = View.VISIBLE
        uploadProgress.visibility = View.VISIBLE
        uploadProgress.isIndeterminate = true
        uploadStatusText.text = itemView.context.getString(R.string.character_image_loading)
        // Dispose the old request first, or a slower load for an earlier preset could still finish
        // into this recycled card after the new bind.
        CoilUtils.dispose(cardImage)

        val data = preset.imageUrl
        val loader = Coil.imageLoader(cardImage.context)
        val request = ImageRequest.Builder(cardImage.context)
            .data(data)
            .target(cardImage)
            .placeholder(preset.bgRes)
            .error(preset.bgRes)
            .crossfade(false)
            .listener(ReferenceImageListener(this))
            .build()
        loader.enqueue(request)
    }
}
