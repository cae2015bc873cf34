package com.jalderel.ai.feature.create.fast.workspace

import android.app.Dialog
import kotlin.jvm.functions.Function3

/**
 * Forwards the submitted generation mode, reference ids and prompt to the callback, then dismisses
 * the dialog, so the callback runs while the dialog is still showing.
 */
internal class PromptSubmitListener(
    val callback: GenerateReferenceAction,
    val dialog: Dialog
) : Function3<GenerationMode, List<String>, String, Unit> {
    override fun invoke(
        mode: GenerationMode,
        referenceIds: List<String>,
        prompt: String
    ) {
        callback(mode, referenceIds, prompt)
        dialog.dismiss()
    }
}
