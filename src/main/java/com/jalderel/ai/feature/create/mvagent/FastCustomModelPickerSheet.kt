/*
 * A centred dialog sheet lets the user choose one image model and one video model, opening on the
 * ids, aspect ratio, resolution and product that openCustomModelPicker stores as arguments.
 * onViewCreated first corrects those starting ids against the catalog, then renders two cards.
 * Tapping a card opens a picker sheet for that kind of model, whose callback updates a local id
 * and redraws that card. Continue checks both ids against the catalog again and, only if both
 * pass, posts them as a fragment result before dismissing.
 */
package com.jalderel.ai.feature.create.mvagent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.create.FastCreateImageModel
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.fast.create.FastCreateVideoModel
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import com.jalderel.ai.ui.widgets.music.TouchDelegateHelper

class FastCustomModelPickerSheet : AppCenterSheetDialogFragment() {

    override fun getDimAmount(): Float = 0.55f

    override fun getWidth(): Int = 343

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.sheet_fast_custom_models, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val aspectRatio = arguments?.getString("arg_aspect_ratio").orEmpty()
        val resolution = arguments?.getString("arg_resolution").orEmpty()
        // A missing product name, or one that valueOf rejects with an exception, falls back to
        // MUSIC_VIDEO, because runCatching turns the failure into null.
        val product = arguments?.getString("arg_product")
            ?.let { runCatching { FastCreateProduct.valueOf(it) }.getOrNull() }
            ?: FastCreateProduct.MUSIC_VIDEO
        val imageModels = FastCreateModelCatalog.imageModels
        val videoModels = FastCreateModelCatalog.videoModelsFor(product)
        // getInt returns 0 when the key is absent, so 108 is used only when the arguments bundle
        // itself is null. An id of 0 that is not in the catalog is then replaced just below.
        var selectedImageModelId = arguments?.getInt("arg_image_model_id") ?: 108
        // An unknown image id is swapped for the first catalog model. If the catalog is empty, the
        // original id is kept and Continue will reject it.
        if (imageModels.none { it.id == selectedImageModelId }) {
            selectedImageModelId = imageModels.firstOrNull()?.id ?: selectedImageModelId
        }
        var selectedVideoModelId = arguments?.getInt("arg_video_model_id") ?: 110
        val selectedVideo = videoModels.find { it.id == selectedVideoModelId }
        // The video id is replaced when it is not offered for this product or is incompatible with
        // the current aspect ratio or resolution. The first compatible model wins, and if none is
        // compatible the original id stays and Continue reports the error.
        if (selectedVideo == null || selectedVideo.incompatibilityReason(aspectRatio, resolution) != null) {
            selectedVideoModelId = videoModels.firstOrNull { it.incompatibilityReason(aspectRatio, resolution) == null }?.id
                ?: selectedVideoModelId
        }
        val selectedImageName = view.findViewById<TextView>(R.id.tv_image_model_name)
        val selectedImageCredits = view.findViewById<TextView>(R.id.tv_image_model_credits)
        val selectedVideoName = view.findViewById<TextView>(R.id.tv_video_model_name)
        val selectedVideoCredits = view.findViewById<TextView>(R.id.tv_video_model_credits)
        val error = view.findViewById<TextView>(R.id.tv_error)

        // The local function captures the mutable ids, so it always reads their current values.
        fun renderSelection() {
            renderImageModelCard(selectedImageName, selectedImageCredits, aspectRatio, imageModels, selectedImageModelId)
            renderVideoModelCard(selectedVideoName, selectedVideoCredits, resolution, videoModels, selectedVideoModelId)
        }

        renderSelection()
        // The callback writes the captured selectedImageModelId, which Continue and the next
        // picker launch then read. The error is hidden because the new choice may now be valid.
        view.findViewById<View>(R.id.row_image_model).setOnClickListener {
            FastCustomImageModelPickerSheet.newInstance(aspectRatio, selectedImageModelId) { modelId ->
                selectedImageModelId = modelId
                error.isVisible = false
                renderImageModelCard(selectedImageName, selectedImageCredits, aspectRatio, imageModels, selectedImageModelId)
            }.show(parentFragmentManager, "fast-custom-image-model-picker")
        }
        // The video picker also receives the aspect ratio so it can judge compatibility. Only the
        // video card is redrawn after a choice.
        view.findViewById<View>(R.id.row_video_model).setOnClickListener {
            FastCustomVideoModelPickerSheet.newInstance(resolution, aspectRatio, selectedVideoModelId) { modelId ->
                selectedVideoModelId = modelId
                error.isVisible = false
                renderVideoModelCard(selectedVideoName, selectedVideoCredits, resolution, videoModels, selectedVideoModelId)
            }.show(parentFragmentManager, "fast-custom-video-model-picker")
        }
        // Close and Cancel both dismiss without posting a result, so the caller keeps its previous
        // models.
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismissAllowingStateLoss() }
        val cancel = view.findViewById<TextView>(R.id.btn_cancel)
        cancel.setOnClickListener { dismissAllowingStateLoss() }
        val continueButton = view.findViewById<TextView>(R.id.btn_continue)
        continueButton.setOnClickListener {
            // The check asks FastCreateModelCatalog again rather than reusing the captured lists.
            // Image models are checked only for membership, while a video model must also have no
            // incompatibility reason.
            val imageModelAllowed = FastCreateModelCatalog.imageModels.any { it.id == selectedImageModelId }
            val videoModel = FastCreateModelCatalog.videoModelsFor(product).find { it.id == selectedVideoModelId }
            val videoModelAllowed = videoModel != null && videoModel.incompatibilityReason(aspectRatio, resolution) == null
            if (!imageModelAllowed || !videoModelAllowed) {
                error.text = "Selected models are not available for this selection."
                error.isVisible = true
                return@setOnClickListener
            }
            // Whoever listens for "fast_custom_model_selection" receives both ids in one bundle.
            setFragmentResult(
                "fast_custom_model_selection",
                bundleOf(
                    "image_model_id" to selectedImageModelId,
                    "video_model_id" to selectedVideoModelId
                )
            )
            dismissAllowingStateLoss()
        }
        // Enlarges the tap areas of the buttons and rows. The cast assumes the inflated root is a
        // ViewGroup.
        TouchDelegateHelper.scheduleTouchDelegate(
            view as ViewGroup,
            listOf<View>(
                view.findViewById(R.id.btn_close),
                cancel,
                continueButton,
                view.findViewById(R.id.row_image_model),
                view.findViewById(R.id.row_video_model)
            )
        )
    }

    private fun renderImageModelCard(
        selectedImageName: TextView,
        selectedImageCredits: TextView,
        aspectRatio: String,
        imageModels: List<FastCreateImageModel>,
        selectedImageModelId: Int
    ) {
        // If the id matches no model, the card keeps whatever text it already shows.
        imageModels.find { it.id == selectedImageModelId }?.let { model ->
            selectedImageName.text = model.name
            selectedImageCredits.text = getString(
                R.string.mv_agent_custom_credits_image,
                model.creditsPerImage(aspectRatio),
                FastCreateModelCatalog.normalizeAspectRatio(aspectRatio)
            )
        }
    }

    private fun renderVideoModelCard(
        selectedVideoName: TextView,
        selectedVideoCredits: TextView,
        resolution: String,
        videoModels: List<FastCreateVideoModel>,
        selectedVideoModelId: Int
    ) {
        videoModels.find { it.id == selectedVideoModelId }?.let { model ->
            selectedVideoName.text = model.name
            // When creditsPerSecond gives null for this resolution, the credits line shows the
            // model name instead of a per-second cost.
            selectedVideoCredits.text = model.creditsPerSecond(resolution)
                ?.let {
                    getString(
                        R.string.mv_agent_custom_credits_sec,
                        it,
                        FastCreateModelCatalog.normalizeResolution(resolution)
                    )
                }
                ?: model.name
        }
    }

    companion object {
        /** The picker opened on the current models, output settings and create product. */
        fun openCustomModelPicker(
            imageModelId: Int,
            videoModelId: Int,
            aspectRatio: String,
            resolution: String,
            product: FastCreateProduct,
        ) = FastCustomModelPickerSheet().apply {
            // The product is stored by enum name and parsed back with valueOf in onViewCreated, so
            // the names must match the enum constants.
            arguments = bundleOf(
                "arg_image_model_id" to imageModelId,
                "arg_video_model_id" to videoModelId,
                "arg_aspect_ratio" to aspectRatio,
                "arg_resolution" to resolution,
                "arg_product" to product.name,
            )
        }
    }
}
