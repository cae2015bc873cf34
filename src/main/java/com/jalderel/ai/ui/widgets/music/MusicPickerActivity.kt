/*
 * Hosts a picker fragment in a frame container and turns the picker's callbacks into this
 * activity's result. On first creation it passes the launching intent's extras, plus a false
 * "retain_after_close" flag, to the fragment as arguments. After recreation the fragment manager
 * restores the existing fragment instead. Each callback sets a result and then finishes: a
 * selected item or range returns RESULT_OK with extras describing the choice, and a dismissal
 * returns RESULT_CANCELED.
 */
package com.jalderel.ai.ui.widgets.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import adaptive.AdaptiveLayoutConfig as WindowConfig

class MusicPickerActivity : AdaptiveBaseActivity(), PickerCallbacks {

    override val insetsPolicy: WindowConfig get() =
        WindowConfig(true, 12)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply {
            id = R.id.music_picker_activity_host
        }
        setContentView(container)
        // A fragment is added only when there is no saved state, so a recreated activity does not
        // stack a second picker on top of the restored one.
        if (savedInstanceState == null) {
            // The picker fragment receives this activity's extras as its arguments.
            val arguments = intent.extras ?: Bundle()
            // Because putBoolean replaces any existing entry, a caller-supplied value for this key
            // is always overwritten with false.
            arguments.putBoolean("retain_after_close", false)
            val fragment = MusicPickerFragment()
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                .add(
                    container.id,
                    fragment,
                    null
                )
                .commit()
        }
    }

    override fun onItemSelected(item: Labeled) {
        val data = Intent().apply {
            putExtra("fast_pending_task_id", item.label)
            // For any other kind of Labeled item, the result carries only the task id and has no
            // fast_pending_kind extra.
            when (item) {
                is UrlImport -> {
                    putExtra("fast_pending_kind", "url")
                    putExtra("fast_pending_url", item.url)
                }
                is LocalUploadSource -> {
                    putExtra("fast_pending_kind", "local")
                    putExtra("fast_pending_file_path", item.request.filePath)
                    putExtra("fast_pending_file_name", item.request.fileName)
                    putExtra("fast_pending_content_type", item.request.contentType)
                    putExtra("fast_pending_size", item.request.sizeBytes)
                    putExtra("fast_pending_duration", item.request.durationSeconds)
                }
            }
        }
        // The result is set before finish() so that the caller receives this data.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onDismissed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onRangeChanged(music: MusicItem, timeRange: TimeRange?) {
        // The time range is only attached when one was chosen.
        val data = Intent().apply {
            putExtra("music_id", music.id)
            putExtra("music_title", music.title)
            putExtra("music_artist", music.artist)
            putExtra("music_url", music.url)
            putExtra("music_duration", music.durationMs)
            if (timeRange != null) {
                putExtra("time_range_start", timeRange.startSec)
                putExtra("time_range_end", timeRange.endSec)
                putExtra("time_range_start_ms", timeRange.startMs)
                putExtra("time_range_end_ms", timeRange.endMs)
            }
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        @JvmField
        val shortDurations = listOf(15, 30, 60)

        @JvmField
        val durationChoices = listOf(10, 15, 30, 60, 120, 0, -1)
    }
}
