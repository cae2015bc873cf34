/*
 * Inflates the onbeat preview host and exposes its two FrameLayout containers, one for the
 * wizard's stage and one for its panel.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of fragment_onbeat_preview_host: the wizard's stage container and its panel container. */
class FragmentOnbeatPreviewHostBinding(
    private val rootView: View,
    val stageContainer: FrameLayout,
    val panelContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnbeatPreviewHostBinding {
            // Passing parent gives v layout params of parent's type; v itself is returned, and it
            // is added to parent only when attachToParent is true.
            val v = inflater.inflate(R.layout.fragment_onbeat_preview_host, parent, false)
            if (attachToParent) parent?.addView(v)
            return FragmentOnbeatPreviewHostBinding(v, v.findViewById(R.id.stageContainer), v.findViewById(R.id.panelContainer))
        }
    }
}
