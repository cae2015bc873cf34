package com.jalderel.ai.ui.widgets.share

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 每个分享 target 的外观描述：标签、圆圈背景与 icon。
 */
internal data class TargetSpec(
    val target: ShareTarget,
    @StringRes val labelRes: Int,
    @DrawableRes val circleBgRes: Int,
    @DrawableRes val iconRes: Int,
    val iconSizeDp: Int,
    /** 强制白色 icon。 */
    val tintWhite: Boolean,
)
