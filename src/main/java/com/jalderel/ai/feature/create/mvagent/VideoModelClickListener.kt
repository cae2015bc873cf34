/*
 * Builds the click listener that opens a popup of video models on the clicked view and marks the
 * model whose id is in the shared Ref holder. Whether a model can be picked depends on file path
 * and ab. Choosing one stores its id in the holder and refreshes the sheet title, and the confirm
 * listener later reads that id.
 */
package com.jalderel.ai.feature.create.mvagent

import android.view.View
import android.widget.TextView
import app.shared.SharedHelpers
import com.jalderel.ai.spec.fast.create.FastCreateVideoModel
import kotlin.jvm.internal.Ref

internal fun createVideoModelClickListener(
    lyricsEditText: TextView,
    imageModelNameText: TextView,
    videoModelNameText: TextView,
    configSheet: FastCustomModelPickerSheet,
    filePath: String,
    ab: String,
    videoModels: List<FastCreateVideoModel>,
    selectedVideoModelId: Ref.ObjectRef<Int?>,
    ): View.OnClickListener = View.OnClickListener { anchor ->
    val selectedModel = videoModels.firstOrNull { it.id == selectedVideoModelId.element }
    SharedHelpers.showPopupMenu(
        anchor,
        videoModels,
        selectedModel,
        { model -> configSheet.isVideoModelEnabled(model, filePath, ab) },
        { model ->
        selectedVideoModelId.element = model.id
        configSheet.updateTitle(filePath)
      },
      { it.modelName },
    )
}
