/*
 * Groups the frame, icon and text views that make up one labelled icon button.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

data class IconLabelButton(
    val root: FrameLayout,
    val icon: ImageView,
    val label: TextView
)
