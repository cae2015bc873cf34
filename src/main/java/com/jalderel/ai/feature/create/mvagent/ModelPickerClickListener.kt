/*
 * Builds click listeners for the custom model picker sheet. The image listener opens a popup of
 * image models and writes the chosen id into a shared Ref holder. The confirm listener reads that
 * holder and the video holder, validates the pair for the file path, ab and product, and then
 * either shows the error or posts both ids as a fragment result and dismisses the sheet. A pick is
 * only seen at confirm if both listeners were given the same holder objects.
 */
package com.jalderel.ai.feature.create.mvagent

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.shared.SharedHelpers
import com.jalderel.ai.spec.fast.create.FastCreateImageModel
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.fast.create.FastCreateModelSelection
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import kotlin.jvm.internal.Ref

internal fun createImageModelClickListener(
    lyricsEditText: TextView,
    imageModelNameText: TextView,
    videoModelNameText: TextView,
    configSheet: FastCustomModelPickerSheet,
    filePath: String,
    imageModels: List<FastCreateImageModel>,
    selectedImageModelId: Ref.ObjectRef<Int?>,
): View.OnClickListener = View.OnClickListener { anchor ->
    val selectedModel = imageModels.firstOrNull { it.id == selectedImageModelId.element }
    // The popup marks the model whose id matches the holder, or none when the id is null or
    // unknown. The sheet decides per model whether it can be picked for this file path, and a pick
    // stores the id and refreshes the sheet title.
    SharedHelpers.showPopupMenu(
        anchor,
        imageModels,
        selectedModel,
        { model -> configSheet.isImageModelEnabled(model, filePath) },
        { model ->
            selectedImageModelId.element = model.id
            configSheet.updateTitle(filePath)
        },
        { it.modelName },
    )
}

// Validates the chosen image/video pair and hands it back to the caller, or shows the validation error.
internal fun createConfirmClickListener(
    selectedImageModelId: Ref.ObjectRef<Int?>,
    selectedVideoModelId: Ref.ObjectRef<Int?>,
    filePath: String,
    ab: String,
    product: FastCreateProduct,
    errorText: TextView,
    configSheet: FastCustomModelPickerSheet,
): View.OnClickListener = View.OnClickListener {
    val selection = FastCreateModelSelection.custom(selectedImageModelId.element, selectedVideoModelId.element)
    val error = FastCreateModelCatalog.validate(selection, filePath, ab, product)
    // On error the sheet stays open with the message visible, and the holders keep their ids, so
    // the user can pick again.
    if (error != null) {
        errorText.text = error
        errorText.visibility = View.VISIBLE
    } else {
        val bundle = bundleOf(
            "image_model_id" to selectedImageModelId.element,
            "video_model_id" to selectedVideoModelId.element,
        )
        configSheet.setFragmentResult("fast_custom_model_result", bundle)
        configSheet.dismiss()
    }
}
