package com.jalderel.ai.feature.create.mvagent

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog

/**
 * The image-model list opened from [FastCustomModelPickerSheet]'s image row: each model with its
 * credits per image at the aspect ratio; a pick hands the model id back and closes the list.
 */
class FastCustomImageModelPickerSheet : DialogFragment() {
    private var aspectRatio = ""
    private var selectedModelId = 0
    private var onPicked: (Int) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ratio, selection and callback live only in memory; a recreated list closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val models = FastCreateModelCatalog.imageModels
        val ratio = FastCreateModelCatalog.normalizeAspectRatio(aspectRatio)
        val labels = models.map {
            "${it.name}\n" + getString(R.string.mv_agent_custom_credits_image, it.creditsPerImage(aspectRatio), ratio)
        }
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels.toTypedArray(), models.indexOfFirst { it.id == selectedModelId }) { dialog, which ->
                onPicked(models[which].id)
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        fun newInstance(aspectRatio: String, selectedModelId: Int, onPicked: (Int) -> Unit) =
            FastCustomImageModelPickerSheet().also {
                it.aspectRatio = aspectRatio
                it.selectedModelId = selectedModelId
                it.onPicked = onPicked
            }
    }
}

/**
 * The video-model list opened from the video row: each model with its credits per second at the
 * resolution, or why it does not fit the aspect ratio and resolution. Only a compatible model is
 * handed back; the parent sheet checks the pair again on Continue.
 */
class FastCustomVideoModelPickerSheet : DialogFragment() {
    private var resolution = ""
    private var aspectRatio = ""
    private var selectedModelId = 0
    private var onPicked: (Int) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The resolution, ratio, selection and callback live only in memory; a recreated list closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val models = FastCreateModelCatalog.videoModels
        val normalized = FastCreateModelCatalog.normalizeResolution(resolution)
        val labels = models.map { model ->
            val detail = model.incompatibilityReason(aspectRatio, resolution)
                ?: model.creditsPerSecond(resolution)?.let { getString(R.string.mv_agent_custom_credits_sec, it, normalized) }
                ?: ""
            "${model.name}\n$detail"
        }
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels.toTypedArray(), models.indexOfFirst { it.id == selectedModelId }) { dialog, which ->
                val model = models[which]
                if (model.incompatibilityReason(aspectRatio, resolution) == null) {
                    onPicked(model.id)
                    dialog.dismiss()
                }
            }
            .create()
    }

    companion object {
        fun newInstance(resolution: String, aspectRatio: String, selectedModelId: Int, onPicked: (Int) -> Unit) =
            FastCustomVideoModelPickerSheet().also {
                it.resolution = resolution
                it.aspectRatio = aspectRatio
                it.selectedModelId = selectedModelId
                it.onPicked = onPicked
            }
    }
}
