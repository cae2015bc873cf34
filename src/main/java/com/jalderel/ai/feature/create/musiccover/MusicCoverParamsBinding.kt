/*
 * Looks up each settings view by id under the given root once, at construction; because every
 * field is non-null, a layout missing any of these ids fails here rather than later in the
 * renderer.
 */
package com.jalderel.ai.feature.create.musiccover

import android.view.View
import android.widget.TextView
import com.jalderel.ai.R

/** The settings screen's views as the state renderer reads them: music info, option pills and the watermark switch. */
class MusicCoverParamsBinding(root: View) {
    val tvMusicInfo: TextView = root.findViewById(R.id.music_cover_tv_music_info)
    /**
     * Aspect-ratio pills, one per ratio. Each is typed as plain View, so the renderer can set
     * selection only through View members.
     */
    val pillRatio169: View = root.findViewById(R.id.music_cover_btn_16_9)
    val pillRatio43: View = root.findViewById(R.id.music_cover_btn_4_3)
    val pillRatio11: View = root.findViewById(R.id.music_cover_btn_1_1)
    val pillRatio34: View = root.findViewById(R.id.music_cover_btn_3_4)
    val pillRatio916: View = root.findViewById(R.id.music_cover_btn_9_16)
    val pillRes720: View = root.findViewById(R.id.music_cover_btn_720)
    val pillRes1080: View = root.findViewById(R.id.music_cover_btn_1080)
    val tglVisPublic: View = root.findViewById(R.id.music_cover_btn_public)
    val tglVisPrivate: View = root.findViewById(R.id.music_cover_btn_private)
    val tglModeAuto: View = root.findViewById(R.id.music_cover_btn_auto)
    val tglModeManual: View = root.findViewById(R.id.music_cover_btn_manual)
    /**
     * Held as View rather than a switch type, so reading its checked state needs a cast.
     */
    val coverSwitch: View = root.findViewById(R.id.music_cover_btn_watermark)
}
