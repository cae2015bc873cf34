package com.jalderel.ai.feature.create.fast.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep

/**
 * The fast-create guide's tooltip card: an icon, the step's title and message, its "n/5" label and
 * the reward line. The MV agent screen fills it from [STEP_INFO] for the current step.
 */
class GuideTooltipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** Title, message and icon of one guide step. */
    data class StepInfo(@StringRes val titleRes: Int, @StringRes val messageRes: Int, @DrawableRes val iconRes: Int)

    val iconView: ImageView
    val titleText: TextView
    val messageText: TextView
    val stepText: TextView
    val rewardText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_fast_guide_tooltip, this, true)
        orientation = VERTICAL
        iconView = findViewById(R.id.fast_guide_tooltip_icon)
        titleText = findViewById(R.id.fast_guide_tooltip_title)
        messageText = findViewById(R.id.fast_guide_tooltip_message)
        stepText = findViewById(R.id.fast_guide_tooltip_step)
        rewardText = findViewById(R.id.fast_guide_tooltip_reward)
    }

    companion object {
        /** Every step but IDLE has a tooltip; both step-2 sub-steps show the mode picker's text. */
        @JvmField
        val STEP_INFO: Map<FastGuideSpotlightStep, StepInfo> = mapOf(
            FastGuideSpotlightStep.STEP_1 to StepInfo(R.string.fast_guide_step_music_title, R.string.fast_guide_step_music_message, R.drawable.ic_fast_guide_tip),
            FastGuideSpotlightStep.STEP_2_SELECT to StepInfo(R.string.fast_guide_step_select_title, R.string.fast_guide_step_select_message, R.drawable.ic_fast_guide_tip),
            FastGuideSpotlightStep.STEP_2_CONFIRM to StepInfo(R.string.fast_guide_step_select_title, R.string.fast_guide_step_select_message, R.drawable.ic_fast_guide_tip),
            FastGuideSpotlightStep.STEP_3 to StepInfo(R.string.fast_guide_step_prompt_title, R.string.fast_guide_step_prompt_message, R.drawable.ic_fast_guide_tip),
            FastGuideSpotlightStep.STEP_4_ASPECT to StepInfo(R.string.fast_guide_step_aspect_title, R.string.fast_guide_step_aspect_message, R.drawable.ic_fast_guide_tip),
            FastGuideSpotlightStep.STEP_5_RESOLUTION to StepInfo(R.string.fast_guide_step_resolution_title, R.string.fast_guide_step_resolution_message, R.drawable.ic_fast_guide_tip),
            FastGuideSpotlightStep.STEP_6_CREATE to StepInfo(R.string.fast_guide_step_create_title, R.string.fast_guide_step_create_message, R.drawable.ic_fast_guide_tip),
        )
    }
}
