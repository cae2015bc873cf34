/*
 * Renders screen state and handles one-shot events for the effect input screen, with one collector
 * class serving both flows. The kind given at construction picks the branch: 0 casts each value to
 * EffectInputState and writes it into the activity's binding views. Any other kind casts each
 * value to EffectInputListener and either starts the params screen or shows a toast. Each view the
 * state branch touches is set on both sides of its condition, so a re-collection after a lifecycle
 * restart redraws the whole screen from the latest state.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.params.OnbeatParamsActivity

import kotlinx.coroutines.flow.FlowCollector

class OnbeatEffectInputCollector(
    private val activity: OnbeatEffectInputActivity,
    private val kind: Int,
) : FlowCollector<Any?> {

    // 0 = state, 1 = event
    override suspend fun emit(value: Any?) {
        // A value of the wrong type for the chosen kind throws ClassCastException at the cast
        // below.
        when (kind) {
            0 -> {
                val s = value as EffectInputState
                val effect = s.selectedEffect
        val removeWatermark = s.removeWatermark

        // Prompt panel thumbnail
        if (effect != null && effect.coverUrl.isNotBlank()) {
            // Runs only for a selected effect with a non-blank cover URL; the corner radius is 14
            // dp in pixels, e.g. 42 px at density 3.
            val promptThumb = activity.binding.promptThumb
            val promptLoader = Coil.imageLoader(promptThumb.context)
            val promptRequest = ImageRequest.Builder(promptThumb.context)
                .data(effect.coverUrl)
                .target(promptThumb)
                .crossfade(true)
                .transformations(RoundedCornersTransformation(activity.resources.displayMetrics.density * 14f))
                .build()
            // enqueue returns at once; Coil loads the image asynchronously and sets it on the
            // target view.
            promptLoader.enqueue(promptRequest)
            activity.binding.promptThumbContainer.visibility = View.VISIBLE
        } else {
            // Clearing the drawable keeps an earlier effect's cover from showing again when the
            // container next becomes visible.
            activity.binding.promptThumb.setImageDrawable(null)
            activity.binding.promptThumbContainer.visibility = View.GONE
        }

        // Effect name + cover image
        if (effect != null) {
            (activity.binding.effectName as TextView).text = effect.effectsDisplayName
            // Same cover URL and radius as the prompt thumbnail, loaded into a second view.
            if (effect.coverUrl.isNotBlank()) {
                val effectThumb = activity.binding.effectThumb
                val effectLoader = Coil.imageLoader(effectThumb.context)
                val effectRequest = ImageRequest.Builder(effectThumb.context)
                    .data(effect.coverUrl)
                    .target(effectThumb)
                    .crossfade(true)
                    .transformations(RoundedCornersTransformation(activity.resources.displayMetrics.density * 14f))
                    .build()
                effectLoader.enqueue(effectRequest)
            } else {
                activity.binding.effectThumb.setImageDrawable(null)
            }
        } else {
            (activity.binding.effectName as TextView).text = ""
            // With no effect, both name and thumbnail are cleared so a deselection leaves nothing
            // stale.
            activity.binding.effectThumb.setImageDrawable(null)
        }

        // Visibility selector
        val isPublic = s.visibility == Visibility.PUBLIC
        // Exactly one button of each pair is highlighted; any visibility other than PUBLIC
        // highlights private.
        OnbeatEffectInputActivity.highlight(activity.binding.btnVisPublic as TextView, isPublic)
        OnbeatEffectInputActivity.highlight(activity.binding.btnVisPrivate, !isPublic)

        // Mode selector
        val isAuto = s.mode == EffectMode.AUTO
        // Likewise any mode other than AUTO highlights manual.
        OnbeatEffectInputActivity.highlight(activity.binding.btnModeAuto, isAuto)
        OnbeatEffectInputActivity.highlight(activity.binding.btnModeManual, !isAuto)

        // Watermark toggle
        activity.binding.watermarkToggle.setBackgroundResource(
            if (removeWatermark) R.drawable.bg_onbeat_effect_watermark_on
            else R.drawable.bg_onbeat_effect_watermark_off,
        )
        // Gravity toggles between start and end, vertically centered
        run {
            // Assumes the preview sits in a FrameLayout; removeWatermark true gives
            // END|CENTER_VERTICAL. requestLayout is needed because editing the params in place
            // does not relayout by itself.
            val lp = activity.binding.previewContainer.layoutParams as FrameLayout.LayoutParams
            lp.gravity = (if (removeWatermark) Gravity.END else Gravity.START) or Gravity.CENTER_VERTICAL
            activity.binding.previewContainer.requestLayout()
        }
        run {
            val iconView = activity.binding.watermarkIcon as ImageView
            iconView.visibility = if (removeWatermark) View.VISIBLE else View.GONE
        }

        // Music row
        val musicText = s.musicTitle.ifBlank { activity.getString(R.string.create_add_music) }
        (activity.binding.musicTitle as TextView).text = musicText

        // Submit button state + loading
        val canSubmit = s.selectedEffect != null && s.musicId != null
        (activity.binding.progress as ProgressBar).visibility = if (s.isSubmitting) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the content's space, so the layout does not shift while
        // the progress bar shows.
        activity.binding.content.visibility = if (s.isSubmitting) View.INVISIBLE else View.VISIBLE
        // Submitting needs both an effect and a music id, e.g. an effect with musicId null stays
        // disabled at alpha 0.5.
        activity.binding.submitButton.isEnabled = canSubmit && !s.isSubmitting
        activity.binding.submitButton.alpha = if (canSubmit && !s.isSubmitting) 1f else 0.5f
            }
            else -> {
                val e = value as EffectInputListener
        when (e) {
            is NavigateToGeneration -> {
                val intent = Intent(activity, OnbeatParamsActivity::class.java).apply {
                    // These extra keys must match what OnbeatParamsActivity reads; the template id
                    // travels under task_id.
                    putExtra("task_id", e.templateId)
                    putStringArrayListExtra(
                        "image_urls",
                        ArrayList(e.imageUrls),
                    )
                    putExtra("default_prompt", e.prompt)
                    putExtra("flow_uuid", e.flowUuid)
                    // music_id is added only when present, so the receiver finds no extra rather
                    // than a null.
                    if (e.musicId != null) putExtra("music_id", e.musicId)
                }
                activity.startActivity(intent)
                // Finishing removes this screen, so going back from the params screen does not
                // return here.
                activity.finish()
            }
            is ShowToast -> run {
                // A present formatArg selects the formatting getString overload; otherwise the
                // plain string resource is shown.
                val text = if (e.formatArg != null) {
                    activity.getString(e.messageRes, e.formatArg)
                } else {
                    activity.getString(e.messageRes)
                }
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }
            }
        }
    }
}
