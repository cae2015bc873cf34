package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.R

/**
 * The music-video add menu: upload files, my assets and official picks, with the ids that
 * CreateHomeItemHandler's add-menu kind reads.
 */
internal object LabelMenuDefaults {
    val items: ArrayList<LabeledItem> = arrayListOf(
        LabeledItem("upload_files", "Upload files", R.drawable.create_mode_photo_karaoke),
        LabeledItem("my_assets", "My assets", R.drawable.create_mode_music_video),
        LabeledItem("official_picks", "Official picks", R.drawable.create_mode_onbeat),
    )
}
