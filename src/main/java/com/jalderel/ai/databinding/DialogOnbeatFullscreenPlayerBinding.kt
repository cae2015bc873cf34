/*
 * Inflates the onbeat full-screen player dialog and exposes its PlayerView and close button,
 * optionally adding the root to a parent.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of dialog_onbeat_fullscreen_player: the full-screen player and its close button. */
class DialogOnbeatFullscreenPlayerBinding(
    private val rootView: View,
    val playerView: PlayerView,
    val btnClose: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogOnbeatFullscreenPlayerBinding {
            val v = inflater.inflate(R.layout.dialog_onbeat_fullscreen_player, parent, false)
            // addView runs only when attachToParent is true and parent is non-null; otherwise v is
            // returned unattached.
            if (attachToParent) parent?.addView(v)
            return DialogOnbeatFullscreenPlayerBinding(v, v.findViewById(R.id.playerView), v.findViewById(R.id.btnClose))
        }
    }
}
