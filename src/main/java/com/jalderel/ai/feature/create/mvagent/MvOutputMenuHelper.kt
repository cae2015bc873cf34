package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.R

/** Icons of the MV output settings shown on the create screen's settings buttons. */
object MvOutputMenuHelper {
    fun getAspectRatioIcon(ratio: AspectRatio): Int = when (ratio) {
        AspectRatio.SIXTEEN_BY_NINE -> R.drawable.ic_mv_aspect_16_9
        AspectRatio.NINE_BY_SIXTEEN -> R.drawable.ic_mv_aspect_9_16
        AspectRatio.ONE_BY_ONE -> R.drawable.ic_mv_aspect_1_1
        AspectRatio.FOUR_BY_THREE -> R.drawable.ic_mv_aspect_4_3
        AspectRatio.THREE_BY_FOUR -> R.drawable.ic_mv_aspect_3_4
    }
}
