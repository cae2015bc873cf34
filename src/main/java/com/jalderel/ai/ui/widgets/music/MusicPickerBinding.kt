package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/** Views of `fragment_music_picker`, looked up once when the picker's view is made. */
class MusicPickerBinding private constructor(val root: View) {
    val btnTrending: TextView = root.findViewById(R.id.btn_trending)
    val btnUsed: TextView = root.findViewById(R.id.btn_used)
    val btnMyAudio: TextView = root.findViewById(R.id.btn_my_audio)
    val btnSkip: TextView = root.findViewById(R.id.btn_skip)
    val btnFilter: LinearLayout = root.findViewById(R.id.btn_filter)
    val tvFilterLabel: TextView = root.findViewById(R.id.tv_filter_label)
    val ivFilterIcon: ImageView = root.findViewById(R.id.iv_filter_icon)
    val popupAnchor: View = root.findViewById(R.id.popup_anchor)
    val inputSectionContainer: LinearLayout = root.findViewById(R.id.input_section_container)
    val searchInput: EditText = root.findViewById(R.id.search_input)
    val linkInput: EditText = root.findViewById(R.id.link_input)
    val btnLinkSubmit: TextView = root.findViewById(R.id.btn_link_submit)
    val uploadCard: LinearLayout = root.findViewById(R.id.upload_card)
    val ivUploadState: ImageView = root.findViewById(R.id.iv_upload_state)
    val tvUploadTitle: TextView = root.findViewById(R.id.tv_upload_title)
    val tvUploadSubtitle: TextView = root.findViewById(R.id.tv_upload_subtitle)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val rvMusics: RecyclerView = root.findViewById(R.id.rv_musics)
    val rvUsedTracks: RecyclerView = root.findViewById(R.id.rv_used_tracks)
    val recognitionSectionContainer: LinearLayout = root.findViewById(R.id.recognition_section_container)
    val footerPanel: LinearLayout = root.findViewById(R.id.footer_panel)
    val btnBottomSkip: TextView = root.findViewById(R.id.btn_bottom_skip)
    val btnBottomCancel: TextView = root.findViewById(R.id.btn_bottom_cancel)
    val btnBottomConfirm: TextView = root.findViewById(R.id.btn_bottom_confirm)
    val btnBottomPlay: LinearLayout = root.findViewById(R.id.btn_bottom_play)
    val ivBottomPlay: ImageView = root.findViewById(R.id.iv_bottom_play)
    val btnBottomStop: TextView = root.findViewById(R.id.btn_bottom_stop)

    companion object {
        fun bind(view: View) = MusicPickerBinding(view)
    }
}
