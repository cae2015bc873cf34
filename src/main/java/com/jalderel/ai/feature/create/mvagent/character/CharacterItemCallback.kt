/*
 * Supplies DiffUtil comparisons for two kinds of list entries, with the mode picked by the
 * constructor type and two shared instances in the companion.
 */
package com.jalderel.ai.feature.create.mvagent.character

import androidx.recyclerview.widget.DiffUtil
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset

// Type 0 compares AssetSource entries, any other type compares FastReferenceAsset entries.
internal class CharacterItemCallback(private val type: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (type) {
            // Identity is the AssetSource key or the FastReferenceAsset id, and an entry of the
            // other kind makes the cast throw ClassCastException.
            0 -> (oldItem as AssetSource).key == (newItem as AssetSource).key
            else -> (oldItem as FastReferenceAsset).id == (newItem as FastReferenceAsset).id
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (type) {
            // Contents compare with equals, so for a data class such as UploadItem every
            // primary-constructor property counts.
            0 -> (oldItem as AssetSource) == (newItem as AssetSource)
            else -> (oldItem as FastReferenceAsset) == (newItem as FastReferenceAsset)
        }
    }

    companion object {
        val ITEM_CALLBACK = CharacterItemCallback(0)
        val ASSET_CALLBACK = CharacterItemCallback(1)
    }
}
