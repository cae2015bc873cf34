/*
 * Holds one asset cell's views and starts its preview load, showing a loading status until
 * CharacterImageListener reports the outcome.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.ui.widgets.image.RoundedImageView

class FastReferenceAssetViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val imageView: RoundedImageView = view.findViewById(R.id.asset_image)
    val statusView: View = view.findViewById(R.id.asset_status)
    val progressBar: ProgressBar = view.findViewById(R.id.asset_progress)
    val statusText: TextView = view.findViewById(R.id.asset_status_text)
    /** Set when the asset image failed to load; a tap then retries the load instead of picking. */
    @JvmField var loadFailed = false
    val isSelectable: Boolean get() = loadFailed

    fun bind(asset: FastReferenceAsset) {
        // Holders are recycled, so the flag and status are reset on every bind; otherwise a
        // failure from the previous asset would carry over.
        loadFailed = false
        statusView.isVisible = true
        progressBar.isVisible = true
        statusText.text = itemView.context.getString(R.string.character_image_loading)
        // Cancels any load still running for the previous asset, so its result cannot land in this
        // cell.
        imageView.dispose()
        imageView.load(asset.previewUrl) {
            crossfade(false)
            listener(CharacterImageListener(this@FastReferenceAssetViewHolder))
        }
    }
}
