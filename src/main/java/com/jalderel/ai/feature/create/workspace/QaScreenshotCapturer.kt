/*
 * Steps run in QaStep.entries order, and the store keeps its state from one step to the next, so
 * each step's intents assume whatever screen the previous step left. The Dismiss intents close the
 * menu or dialog that is still open before the next one is opened. Every step runs the same cycle:
 * send its intents, wait a fixed time, then render the decor view.
 */
package com.jalderel.ai.feature.create.workspace

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.briviren.BriviRenScenePresets
import com.jalderel.ai.feature.create.mvagent.MvResolution
import java.io.File
import kotlinx.coroutines.delay

/**
 * QA screenshots: drives the workspace store through each flow step, waits for the frame, and
 * dumps the decor view to PNG under the app's external files dir (`qa-create/`), then writes
 * DONE.txt listing the files.
 */
object QaScreenshotCapturer {

    suspend fun captureStepScreenshots(activity: FragmentActivity, store: CreateWorkspaceStore) {
        // The qa-create folder is created if it is missing, and PNGs from earlier runs are
        // overwritten when a step writes the same file name.
        val dir = File(activity.getExternalFilesDir(null), "qa-create").also { it.mkdirs() }
        for (step in QaStep.entries) {
            // The when is an expression over every QaStep, so a new entry will not compile until
            // it is given its intents.
            val intents = when (step) {
                QaStep.Landing -> listOf(CreateWorkspaceUserIntent.Open)
                QaStep.MvAddMenu -> listOf(CreateWorkspaceUserIntent.OpenMvAddMenu)
                QaStep.Mv1080Empty -> listOf(
                    CreateWorkspaceUserIntent.DismissAddMenu,
                    CreateWorkspaceUserIntent.SetMvResolution(MvResolution.P1080),
                )
                QaStep.PhotoEmpty -> listOf(CreateWorkspaceUserIntent.SelectMode(CreateMode.PHOTO_KARAOKE))
                QaStep.PhotoSlot1AddMenu -> listOf(CreateWorkspaceUserIntent.OpenPhotoAddMenu(0))
                QaStep.PhotoSpotlight -> listOf(
                    CreateWorkspaceUserIntent.DismissAddMenu,
                    CreateWorkspaceUserIntent.OpenSpotlightHint,
                )
                QaStep.PhotoSceneSoloSaved -> listOf(
                    CreateWorkspaceUserIntent.DismissPhotoDialog,
                    CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.SCENE),
                )
                QaStep.PhotoPersonaDuet -> listOf(
                    CreateWorkspaceUserIntent.DismissPhotoDialog,
                    CreateWorkspaceUserIntent.SelectPhotoPersona(PhotoPersona.DUET),
                )
                // There is no dismiss here because the previous step already closed the dialog
                // before it chose the duet persona.
                QaStep.PhotoSceneDuetSaved -> listOf(
                    CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.SCENE),
                )
                QaStep.PhotoPersonaPet -> listOf(
                    CreateWorkspaceUserIntent.DismissPhotoDialog,
                    CreateWorkspaceUserIntent.SelectPhotoPersona(PhotoPersona.PET),
                )
                QaStep.PhotoScenePetSaved -> listOf(
                    CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.SCENE),
                )
                QaStep.PhotoCustomEmpty -> listOf(
                    CreateWorkspaceUserIntent.DismissPhotoDialog,
                    CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.CUSTOM_SCENE),
                )
                // first throws if the solo presets have no scene with id studio, which ends the
                // run before DONE.txt is written.
                QaStep.EditSceneDialog -> listOf(
                    CreateWorkspaceUserIntent.DismissPhotoDialog,
                    CreateWorkspaceUserIntent.OpenEditScene(
                        BriviRenScenePresets.scenesFor(PhotoPersona.SOLO)
                            .first { it.scene.sceneId == "studio" }.scene,
                    ),
                )
            }
            intents.forEach { store.send(it) }
            // A fixed 450 ms pause gives the UI time to apply the intents and draw a frame, but
            // nothing checks that it did.
            delay(450)
            val decor: View = activity.window.decorView
            val out = File(dir, "android-qa-${step.name.lowercase()}.png")
            // A view that has not been laid out has zero size, and createBitmap would throw on it,
            // so that step is skipped and writes no PNG.
            if (decor.width > 0 && decor.height > 0) {
                val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(bmp))
                out.outputStream().use { stream -> bmp.compress(Bitmap.CompressFormat.PNG, 100, stream) }
            }
        }
        // Lists every file in the folder at this moment, including files from earlier runs; if the
        // listing is null, DONE.txt is written empty.
        File(dir, "DONE.txt").writeText(dir.list()?.sorted()?.joinToString("\n") ?: "")
    }
}
