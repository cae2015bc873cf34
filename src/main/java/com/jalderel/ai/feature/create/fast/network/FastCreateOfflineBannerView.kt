/*
 * A LinearLayout that fills itself with the offline banner layout as soon as it is constructed.
 */
package com.jalderel.ai.feature.create.fast.network

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.jalderel.ai.R

class FastCreateOfflineBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        // attachToRoot true puts the inflated children directly under this view, so no addView
        // call is needed.
        LayoutInflater.from(context).inflate(R.layout.view_fast_create_offline_banner, this, true)
    }
}
