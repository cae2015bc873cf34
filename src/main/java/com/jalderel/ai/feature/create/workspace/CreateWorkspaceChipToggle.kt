package com.jalderel.ai.feature.create.workspace

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.SharedClickListener

/**
 * A create-workspace chip (style, genre) that flips [isChecked] on each click (click hub
 * SharedClickListener kind 26) and hands the new value to [onCheckedChange]; the checked chip shows
 * as selected.
 */
class CreateWorkspaceChipToggle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var isChecked: Boolean = false
        set(value) { field = value; isSelected = value }
    var onCheckedChange: ((Boolean) -> Unit)? = null

    init { setOnClickListener(SharedClickListener(this, 26)) }
}
