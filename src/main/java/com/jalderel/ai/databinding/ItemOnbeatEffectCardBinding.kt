/*
 * Wraps an inflated item_onbeat_effect_card view and the four child views it looks up by id; the
 * companion's inflate builds the view and can add it to a parent.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of item_onbeat_effect_card: cover, selection stroke and check badge. */
class ItemOnbeatEffectCardBinding(
    private val rootView: View,
    val cardContainer: View,
    val cardCover: ImageView,
    val cardStroke: View,
    val checkBadge: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOnbeatEffectCardBinding {
            // The layout is inflated unattached and then added by hand, so v stays the card's own
            // root rather than the parent that attaching on inflate would return.
            val v = inflater.inflate(R.layout.item_onbeat_effect_card, parent, false)
            if (attachToParent) parent?.addView(v)
            return ItemOnbeatEffectCardBinding(
                v, v.findViewById(R.id.cardContainer), v.findViewById(R.id.cardCover), v.findViewById(R.id.cardStroke),
                v.findViewById(R.id.checkBadge),
            )
        }
    }
}
