/*
 * Looks up every view of the song detail layout from the given root, so the activity reads them as
 * fields instead of calling findViewById on each render.
 */
package com.jalderel.ai.feature.discover.song

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalderel.ai.R

/** Views of R.layout.activity_song_detail. */
class SongDetailBinding(val root: View) {
    val btnBack: View = root.findViewById(R.id.song_detail_back)
    val content: View = root.findViewById(R.id.song_detail_content)
    val layoutMissing: View = root.findViewById(R.id.song_detail_missing)
    val btnMissingBack: View = root.findViewById(R.id.song_detail_missing_back)
    /**
     * All lookups run in the constructor, so the root must already hold the inflated layout; the
     * activity builds the binding right after setContentView.
     */
    val progressBar: ProgressBar = root.findViewById(R.id.song_detail_progress)
    val tvSongName: TextView = root.findViewById(R.id.song_detail_name)
    val tvArtist: TextView = root.findViewById(R.id.song_detail_artist)
    val tvWorksSummary: TextView = root.findViewById(R.id.song_detail_works_summary)
    val tvEmpty: TextView = root.findViewById(R.id.song_detail_empty)
    val workList: LinearLayout = root.findViewById(R.id.song_detail_work_list)
    val btnCreate: View = root.findViewById(R.id.song_detail_create)
}
