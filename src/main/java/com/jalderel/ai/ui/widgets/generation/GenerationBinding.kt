package com.jalderel.ai.ui.widgets.generation

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.step.StepNavigatorView

/** Views of `activity_generation`: actions row [d], Continue [i], Regenerate [r], step navigator [t], stage title [u]. */
class GenerationBinding(val root: View) {
    val d: LinearLayout = root.findViewById(R.id.generation_actions)
    val i: MaterialButton = root.findViewById(R.id.btn_generation_continue)
    val r: MaterialButton = root.findViewById(R.id.btn_generation_regenerate)
    val t: StepNavigatorView = root.findViewById(R.id.generation_steps)
    val u: TextView = root.findViewById(R.id.tv_generation_stage_title)
}
