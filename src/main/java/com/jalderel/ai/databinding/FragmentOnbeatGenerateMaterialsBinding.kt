/*
 * Inflates the onbeat material generation step and collects its views. This includes a StepFooter
 * built from this layout's own labelStart and barStep views, using the class nested in
 * FragmentOnbeatMusicMatchingBinding, so both step bindings expose their footer with the same
 * type.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ProgressBar
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of fragment_onbeat_generate_materials: looping preview (with the material's cover), the prompt and its editor, regenerate / use buttons and the 3-step footer. */
class FragmentOnbeatGenerateMaterialsBinding(
    private val rootView: View,
    val playerView: PlayerView,
    val progressBar: ProgressBar,
    val btnRegenerate: View,
    val btnUseVideo: View,
    val footer: FragmentOnbeatMusicMatchingBinding.StepFooter,
    val ivCover: ImageView,
    val tvPrompt: TextView,
    val etEditor: EditText,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnbeatGenerateMaterialsBinding {
            val v = inflater.inflate(R.layout.fragment_onbeat_generate_materials, parent, false)
            // Added by hand because inflate with attach set to true would return parent instead of
            // v.
            if (attachToParent) parent?.addView(v)
            // Arguments are positional and must follow the constructor's order, in which footer
            // sits between btnUseVideo and ivCover; each findViewById takes its type from the
            // parameter it fills.
            return FragmentOnbeatGenerateMaterialsBinding(
                v, v.findViewById(R.id.playerView), v.findViewById(R.id.progressBar),
                v.findViewById(R.id.btnRegenerate), v.findViewById(R.id.btnUseVideo),
                FragmentOnbeatMusicMatchingBinding.StepFooter(
                    v.findViewById(R.id.labelStart), v.findViewById(R.id.barStep1), v.findViewById(R.id.barStep2), v.findViewById(R.id.barStep3),
                ),
                v.findViewById(R.id.ivCover), v.findViewById(R.id.tvPrompt), v.findViewById(R.id.etEditor),
            )
        }
    }
}
