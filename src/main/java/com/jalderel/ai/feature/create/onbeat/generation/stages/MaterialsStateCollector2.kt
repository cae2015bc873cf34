/*
 * Renders (state, prompt) pairs for the materials stage: Empty shows the progress bar, a success
 * loads the material's cover and restarts the view model's player on its visual URL, and other
 * states hide the bar.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.quadavik.ui.ClipSelectionState
import app.quadavik.ui.ClipSelectionState.Empty as ResourceUpdateState
import app.quadavik.ui.SuccessState
import coil.load
import com.jalderel.ai.spec.ai.OnbeatMaterial
import kotlinx.coroutines.flow.FlowCollector

class MaterialsStateCollector2(
    private val fragment: GenerateMaterialsFragment,
) : FlowCollector<Pair<ClipSelectionState<*>, String>> {

    override suspend fun emit(value: Pair<ClipSelectionState<*>, String>) {
            val (pair, prompt) = value
            val b = fragment.binding!!
            when (pair) {
                is ResourceUpdateState -> b.progressBar.visibility = View.VISIBLE
                is SuccessState -> {
                    b.progressBar.visibility = View.GONE
                    // Any other success payload type makes this cast throw.
                    val v = pair.value as OnbeatMaterial
                    // A blank cover URL leaves the image's visibility untouched.
                    if (!v.coverUrl.isNullOrBlank()) {
                        b.ivCover.visibility = View.VISIBLE
                        b.ivCover.let { img -> img.load(v.coverUrl) { crossfade(true) } }
                    }
                    v.visualUrl?.takeIf { it.isNotBlank() }?.let { url ->
                        fragment.viewModel.player?.let { p ->
                            p.stop()
                            // Clearing before setting leaves the new URL as the only queued item;
                            // with no player nothing happens.
                            p.clearMediaItems()
                            p.setMediaItem(androidx.media3.common.MediaItem.fromUri(url))
                            p.prepare()
                            p.playWhenReady = true
                        }
                    }
                }
                else -> b.progressBar.visibility = View.GONE
            }
            // A blank prompt leaves the previous text in place.
            if (prompt.isNotBlank()) b.tvPrompt.text = prompt
        }
}
