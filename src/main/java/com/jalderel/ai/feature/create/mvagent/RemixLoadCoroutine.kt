/*
 * Loads stored remix parameters for an item id and replays them into the activity's MVI store as
 * user intents, one per setting found. It can send intents for music, prompt, aspect ratio and
 * resolution. Settings that are absent, blank or unrecognised send nothing. A malformed id or a
 * failed fetch shows an error toast and sends no intents at all.
 */
package com.jalderel.ai.feature.create.mvagent

import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.TimeRange

internal class RemixLoadCoroutine(
    private val activity: MvAgentActivity,
    private val remixItemId: String
)  {

    suspend operator fun invoke() {
        // Parses the text after the last underscore, or the whole id when there is none, as a
        // Long. For example, "remix_42" gives 42, while "remix_abc" gives null.
        val remixId = remixItemId.substringAfterLast('_', missingDelimiterValue = remixItemId).toLongOrNull()
        if (remixId == null) {
            Toast.makeText(activity, activity.getString(R.string.error_load_remix_params), Toast.LENGTH_SHORT).show()
            return
        }
        activity.discoverService.value.getRemixParams(remixId).onSuccess { params ->
            params.musicInfo?.let { musicInfo ->
                val musicItem = MusicItem(
                    id = musicInfo.musicId.toString(),
                    title = musicInfo.name,
                    artist = musicInfo.author,
                    url = musicInfo.url,
                    durationMs = musicInfo.durationMs,
                    coverUrl = musicInfo.coverUrl,
                    sn = musicInfo.sn
                )
                // A range is built only when end is after start. Start seconds round down and end
                // seconds round up, so 1500..4200 ms becomes 1..5 s, while the raw milliseconds
                // are kept as well.
                val timeRange = if (params.rangEndMs > params.rangStartMs) {
                    TimeRange(
                        (params.rangStartMs / 1000L).toInt(),
                        kotlin.math.ceil(params.rangEndMs / 1000.0).toInt(),
                        params.rangStartMs,
                        params.rangEndMs
                    )
                } else {
                    null
                }
                activity.mviStore().send(MvAgentUserIntent.MusicPicked(musicItem, timeRange))
            }
            if (params.prompt.isNotBlank()) {
                // Prompts longer than 500 characters are cut to their first 500, and a toast tells
                // the user about the clipping.
                val prompt = if (params.prompt.length > 500) {
                    params.prompt.take(500)
                        .also {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.mvagent_remix_prompt_clipped),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                } else {
                    params.prompt
                }
                activity.mviStore().send(MvAgentUserIntent.UpdatePrompt(prompt))
            }
            // A value that findByValue does not recognise yields null, so no intent is sent for
            // that setting.
            AspectRatio.findByValue(params.aspectRatio)?.let { aspectRatio ->
                activity.mviStore().send(MvAgentUserIntent.SetAspectRatio(aspectRatio))
            }
            MvResolution.findByValue(params.resolution)?.let { resolution ->
                activity.mviStore().send(MvAgentUserIntent.SetResolution(resolution))
            }
        }.onFailure {
            // Any failure from getRemixParams shows the same toast that an unparsable id shows.
            Toast.makeText(activity, activity.getString(R.string.error_load_remix_params), Toast.LENGTH_SHORT).show()
        }
    }
}
