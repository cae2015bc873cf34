/*
 * Routes a view click to one of three panel callbacks, chosen once at construction: 0 plays, 1
 * stops, and any other value passes the clicked view, which must be non-null, to onDurationClick.
 */
package com.jalderel.ai.ui.widgets.music

import callback.PanelCallbacks
import android.view.View

/** 按 [clickType] 分派到 [callbacks] 中对应回调的点击监听。 */
internal class MusicPickerClickListener(
    private val callbacks: PanelCallbacks,
    private val clickType: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (clickType) {
            0 -> callbacks.onPlay()
            1 -> callbacks.onStop()
            else -> callbacks.onDurationClick(view!!)
        }
    }
}
