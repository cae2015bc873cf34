/*
 * Looks up each view of the work detail layout once, at construction, so callers read fields
 * instead of calling findViewById. A missing id or a wrong view type fails when the binding is
 * built, not when the view is first used.
 */
package com.jalderel.ai.feature.detail

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.jalderel.ai.R

/** Views of R.layout.activity_work_detail. */
class WorkDetailBinding(val root: View) {
    val btnBack: ImageButton = root.findViewById(R.id.work_detail_back)
    /**
     * The more button is exposed as rightView; WorkDetailActivity attaches action 5 to it.
     */
    val rightView: ImageButton = root.findViewById(R.id.work_detail_more)
    val playerView: PlayerView = root.findViewById(R.id.work_detail_player)
    val tvTitle: TextView = root.findViewById(R.id.work_detail_title)
    val tvCreateType: TextView = root.findViewById(R.id.work_detail_create_type)
    val onbeatHeader: TextView = root.findViewById(R.id.work_detail_onbeat_header)
    val tvPrompt: TextView = root.findViewById(R.id.work_detail_prompt)
    /**
     * The row that holds the three param texts below.
     */
    val onbeatParamsRow: LinearLayout = root.findViewById(R.id.work_detail_onbeat_params)
    val tvParamFirst: TextView = root.findViewById(R.id.work_detail_param_first)
    val tvParamSecond: TextView = root.findViewById(R.id.work_detail_param_second)
    val tvParamThird: TextView = root.findViewById(R.id.work_detail_param_third)
    val btnLike: ImageButton = root.findViewById(R.id.work_detail_like)
    val btnShare: ImageButton = root.findViewById(R.id.work_detail_share)
    val btnDownload: ImageButton = root.findViewById(R.id.work_detail_download)
    val btnRemix: ImageButton = root.findViewById(R.id.work_detail_remix)
}
