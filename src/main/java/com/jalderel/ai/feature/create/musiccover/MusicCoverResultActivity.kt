/*
 * Shows the prompt and mode read from the intent extras that intent() below writes under the same
 * keys, and gives each of the four buttons a ResultClickListener whose kind is the button's index
 * in the array.
 */
package com.jalderel.ai.feature.create.musiccover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalderel.ai.R

/** Shows the prompt and mode a music cover was requested with; share, download and preview only toast. */
class MusicCoverResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_cover_result)
        // A missing extra shows as empty text instead of failing.
        findViewById<TextView>(R.id.music_cover_tv_prompt).text = intent.getStringExtra(EXTRA_PROMPT).orEmpty()
        findViewById<TextView>(R.id.music_cover_tv_mode).text = intent.getStringExtra(EXTRA_MODE).orEmpty()
        intArrayOf(R.id.music_cover_btn_back, R.id.music_cover_btn_share, R.id.music_cover_btn_download, R.id.music_cover_btn_preview)
            .forEachIndexed { kind, id -> findViewById<android.view.View>(id).setOnClickListener(ResultClickListener(this, kind)) }
    }

    companion object {
        const val EXTRA_PROMPT = "prompt"
        const val EXTRA_MODE = "mode"

        /**
         * The mode travels as its enum name, so the screen shows, for example, AUTO.
         */
        fun intent(context: Context, prompt: String, mode: CoverMode): Intent =
            Intent(context, MusicCoverResultActivity::class.java).putExtra(EXTRA_PROMPT, prompt).putExtra(EXTRA_MODE, mode.name)
    }
}
