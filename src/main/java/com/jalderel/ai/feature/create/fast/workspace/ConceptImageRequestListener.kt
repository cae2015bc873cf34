/*
 * Coil listener that settles one scene image slot once its load ends. Each outcome first compares
 * its stored tag with container.width and does nothing on a mismatch. On error the slot's views
 * are replaced by a text message. On success the image is shown and the progress bar removed.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.widget.ProgressBar
import app.image.AspectRatioImageView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.jalderel.ai.R

class ConceptImageRequestListener(
    private val requestTag: Int,
    private val container: SceneImageFrame,
    private val concept: String?,
    private val imageTag: Int,
    private val image: AspectRatioImageView,
    private val progressBar: ProgressBar,
) : ImageRequest.Listener {

    override fun onStart(request: ImageRequest) = Unit

    override fun onCancel(request: ImageRequest) = Unit

    override fun onError(
        request: ImageRequest,
        result: ErrorResult
    ) {
        // A newer request has taken over the container.
        if (requestTag != container.width) return
        // Clears the image and progress bar too, so only the message stays.
        container.removeAllViews()
        container.addMessage(
            concept.orEmpty().ifBlank {
                container.context.getString(R.string.fast_scene_plan_concept_failed)
            },
            false
        )
    }

    override fun onSuccess(
        request: ImageRequest,
        result: SuccessResult
    ) {
        // Success is checked against imageTag, not requestTag, so the two outcomes can match
        // different values.
        if (imageTag != container.width) return
        image.alpha = 1f
        container.removeView(progressBar)
    }
}
