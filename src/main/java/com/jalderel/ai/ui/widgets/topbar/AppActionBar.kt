package com.jalderel.ai.ui.widgets.topbar

import androidx.annotation.DrawableRes

/** Actions shown at the end of an [AppTopBar]. */
object AppActionBar {
    data class Item(
        val title: CharSequence,
        @DrawableRes val iconRes: Int = 0,
        val isEnabled: Boolean = true,
        val onClick: () -> Unit,
    )
}
