/*
 * Turns activity and fragment results for `CreateHomeFragment` into store intents, with `kind`
 * selecting the handler. In `onActivityResult`, kind 0 handles a picked image URI and every other
 * kind handles a music picker `ActivityResult`. `onFragmentResult` handles kinds 1 to 5 from
 * dialogs and falls back to applying custom models. For images, `fragment.modeIndex` was set
 * before the picker opened: -1 adds a prompt asset, and any other value is a photo slot that must
 * first pass validation. In both paths the store first gets an entry marked uploading, and then a
 * coroutine on the view lifecycle scope performs the upload.
 */
package com.jalderel.ai.feature.create

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.workspace.CreateWorkspacePromptAsset
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.PhotoDialogType
import com.jalderel.ai.feature.create.workspace.BriviRenScene
import com.jalderel.ai.feature.create.workspace.ResourceSource
import com.jalderel.ai.ui.widgets.music.MusicPickerUtils
import kotlinx.coroutines.launch
import briviren.ImageAccepted
import app.briviren.ImageMimeTypes
import briviren.RejectReason
import app.briviren.RejectedResult
import app.shared.SharedHelpers
import java.util.Locale
import java.util.UUID

/**
 * Activity and fragment result callbacks for `CreateHomeFragment`; [kind] selects which one.
 */
class CreateHomeResultHandler(
    val fragment: CreateHomeFragment,
    val kind: Int,
) : ActivityResultCallback<Any?>, FragmentResultListener {

    /**
     * A null `Uri` in kind 0 leads to no action and no intent.
     */
    override fun onActivityResult(o: Any?) {
        when (kind) {
            0 -> {
                val uri = o as Uri?
                if (uri != null) {
                    with(fragment) {
                        val modelAccess = SharedHelpers.loadImageFromUri(requireContext(), uri)
                        if (modeIndex == -1) {
                            val uriStr = modelAccess?.uri ?: uri.toString()
                            // Label example: a last path segment `"photos/beach.jpg"` becomes
                            // `"beach.jpg"` and then `"beach"`. A missing or blank base name gives
                            // `"Image"`.
                            val segment = uri.lastPathSegment?.substringAfterLast('/')
                            val base = segment?.substringBeforeLast('.')
                            val display = if (base.isNullOrBlank()) "Image" else base
                            // A fresh random id for each pick keeps two uploads of the same file
                            // apart, and the upload job receives this id to refer to the asset it
                            // created.
                            val assetId = "upload:${UUID.randomUUID()}"
                            workspaceStore.send(
                                CreateWorkspaceUserIntent.AddPromptAsset(
                                    CreateWorkspacePromptAsset(
                                        id = assetId,
                                        label = display,
                                        url = null,
                                        filePath = uriStr,
                                        mimeType = modelAccess?.mimeType ?: "image/*",
                                        uploading = true,
                                        source = ResourceSource.UPLOAD,
                                    ),
                                ),
                            )
                            // `lifecycleScope` of the view lifecycle owner cancels the upload when
                            // the fragment's view is destroyed.
                            viewLifecycleOwner.lifecycleScope.launch {
                                PromptAssetUploadJob(this@with, uriStr, modelAccess, assetId).run()
                            }
                        } else if (modelAccess == null) {
                            workspaceStore.send(
                                CreateWorkspaceUserIntent.RejectPhotoImage(
                                    getString(R.string.create_workspace_image_rejected_mime),
                                ),
                            )
                        } else {
                            // Lowercasing with `Locale.ROOT` keeps the MIME match independent of
                            // the device locale and of the case the provider reports.
                            val mime = modelAccess.mimeType?.lowercase(Locale.ROOT).orEmpty()
                            val sizeBytes = modelAccess.byteCount
                            val width = modelAccess.width
                            val height = modelAccess.height
                            // Accepts known MIME types, up to 30 MiB, sides above 300 and below 6000, aspect 0.4..4.0.
                            val verdict = when {
                                mime !in ImageMimeTypes.supportedMimeTypes -> RejectedResult(RejectReason.MIME)
                                // A zero or negative byte count is rejected as `SIZE`, the same as
                                // a file that is too large.
                                sizeBytes <= 0L || sizeBytes > 31_457_280L -> RejectedResult(RejectReason.SIZE)
                                // The checks run in order and the first failure picks the reason.
                                // For example, a 200x8000 image of a supported type and size is
                                // rejected here for `DIMENSION`, before the upper bound is
                                // checked.
                                width <= 300 || height <= 300 -> RejectedResult(RejectReason.DIMENSION)
                                width >= 6000 || height >= 6000 -> RejectedResult(RejectReason.DIMENSION)
                                height == 0 -> RejectedResult(RejectReason.ASPECT)
                                else -> {
                                    // Example: a 1200x400 image gives 3.0 and is accepted, while a
                                    // 2000x400 image gives 5.0 and is rejected for `ASPECT`.
                                    val ratio = width.toDouble() / height
                                    if (ratio < 0.4 || ratio > 4.0) {
                                        RejectedResult(RejectReason.ASPECT)
                                    } else {
                                        ImageAccepted
                                    }
                                }
                            }
                            when (verdict) {
                                ImageAccepted -> {
                                    // Copies the slot index before launching, so the coroutine
                                    // fills the slot chosen now even if `modeIndex` changes while
                                    // the upload runs.
                                    val i1 = modeIndex
                                    // The slot shows the local image at once with `remoteUrl`
                                    // cleared and `uploading` set, until the continuation replaces
                                    // or clears it.
                                    workspaceStore.send(
                                        CreateWorkspaceUserIntent.SetPhotoImage(
                                            i1,
                                            modelAccess.copy(
                                                remoteUrl = null,
                                                uploading = true,
                                            ),
                                        ),
                                    )
                                    viewLifecycleOwner.lifecycleScope.launch {
                                        // On success the slot gets the remote URL; a failure
                                        // empties the slot.
                                        PhotoUploadContinuation(this@with, modelAccess, i1).invoke()
                                    }
                                }

                                is RejectedResult -> {
                                    // The `when` over `RejectReason` gives each reason its own
                                    // message string.
                                    val reason = when (verdict.reason) {
                                        RejectReason.MIME -> R.string.create_workspace_image_rejected_mime
                                        RejectReason.SIZE -> R.string.create_workspace_image_rejected_size
                                        RejectReason.DIMENSION -> R.string.create_workspace_image_rejected_dimension
                                        RejectReason.ASPECT -> R.string.create_workspace_image_rejected_aspect
                                    }
                                    workspaceStore.send(
                                        CreateWorkspaceUserIntent.RejectPhotoImage(getString(reason)),
                                    )
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                // The result is used only when it reports `RESULT_OK` with data, so a cancelled or
                // empty picker result changes nothing.
                val result = o as ActivityResult
                val resultCode = result.resultCode
                val extras = result.data
                if (resultCode == android.app.Activity.RESULT_OK && extras != null) {
                    // A pending upload operation takes precedence and goes to the music handoff.
                    // Only when there is none is a picked track sent, together with its parsed
                    // time range.
                    val operation = MusicPickerUtils.parsePendingUpload(extras)
                    if (operation != null) {
                        fragment.musicHandoffLazy.value.setOperation(operation)
                    } else {
                        val music = MusicPickerUtils.parseMusicExtra(extras)
                        if (music != null) {
                            val range = MusicPickerUtils.parseTimeRangeExtra(extras)
                            fragment.workspaceStore.send(
                                CreateWorkspaceUserIntent.MusicPicked(music, range),
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The bundle keys read below have to match what the dialogs put in their results. A missing
     * Boolean reads as `false`, and a missing string is null, or empty after `orEmpty`.
     */
    override fun onFragmentResult(
        requestKey: String,
        bundle: Bundle,
    ) {
        when (kind) {
            1 -> {
                with(fragment) {
                    // The photo dialog is dismissed on every result, including a cancelled one,
                    // before anything else is sent.
                    workspaceStore.send(CreateWorkspaceUserIntent.DismissPhotoDialog)
                    if (!bundle.getBoolean("cancelled")) {
                        when {
                            // `open_custom` is checked before `open_edit`, so when both are set
                            // only the custom scene dialog opens.
                            bundle.getBoolean("open_custom") -> {
                                workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.CUSTOM_SCENE))
                            }
                            bundle.getBoolean("open_edit") -> {
                                workspaceStore.send(
                                    CreateWorkspaceUserIntent.OpenEditScene(
                                        BriviRenScene(
                                            sceneId = bundle.getString("scene_id").orEmpty(),
                                            sceneName = bundle.getString("scene_name").orEmpty(),
                                            scenePrompt = bundle.getString("scene_prompt").orEmpty(),
                                            customFlag = bundle.getBoolean("scene_custom"),
                                        ),
                                    ),
                                )
                            }
                            else -> {
                                // A plain selection needs `scene_id`. Without it nothing is sent
                                // beyond the dismissal above.
                                bundle.getString("scene_id")?.let { id ->
                                    workspaceStore.send(
                                        CreateWorkspaceUserIntent.SelectPhotoScene(
                                            scene = BriviRenScene(
                                                sceneId = id,
                                                sceneName = bundle.getString("scene_name").orEmpty(),
                                                scenePrompt = bundle.getString("scene_prompt").orEmpty(),
                                                customFlag = bundle.getBoolean("scene_custom"),
                                            ),
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            }

            2 -> {
                with(fragment) {
                    workspaceStore.send(CreateWorkspaceUserIntent.DismissPhotoDialog)
                    if (!bundle.getBoolean("cancelled")) {
                        // The draft text is sent before `ApplyCustomScene`, so the apply step acts
                        // on the text just entered.
                        workspaceStore.send(
                            CreateWorkspaceUserIntent.UpdateCustomSceneDraft(
                                bundle.getString("custom_text").orEmpty(),
                            ),
                        )
                        workspaceStore.send(CreateWorkspaceUserIntent.ApplyCustomScene)
                    }
                }
            }

            3 -> {
                with(fragment) {
                    workspaceStore.send(CreateWorkspaceUserIntent.DismissPhotoDialog)
                    // Kind 3 only dismisses the dialog and, when asked, opens the custom scene
                    // dialog.
                    if (bundle.getBoolean("open_custom")) {
                        workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.CUSTOM_SCENE))
                    }
                }
            }

            4 -> {
                // A result without `pick_id` is ignored. The `"official:"` prefix keeps these ids
                // apart from the `"upload:"` ids above, and a blank name shows the id as the
                // label.
                bundle.getString("pick_id")?.let { id ->
                    val name = bundle.getString("pick_name").orEmpty()
                    val previewUrl = bundle.getString("pick_url").orEmpty()
                    with(fragment) {
                        workspaceStore.send(
                            CreateWorkspaceUserIntent.AddPromptAsset(
                                asset = CreateWorkspacePromptAsset(
                                    id = "official:$id",
                                    label = name.ifBlank { id },
                                    url = previewUrl,
                                    mimeType = "image/png",
                                    source = ResourceSource.OFFICIAL_PICK,
                                ),
                            ),
                        )
                    }
                }
            }

            5 -> {
                bundle.getString("fast_creative_option_id")?.let { optionId ->
                    with(fragment) {
                        // Kind 5 goes to `createHomeStore`, not the workspace store, and selects
                        // the card with the returned option id.
                        createHomeStore.send(CreateHomeUserIntent.SelectCard(optionId))
                    }
                }
            }

            else -> {
                // Any other kind applies custom models. `Bundle.getInt` yields 0 for a missing
                // key, so an absent id arrives as 0.
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.ApplyCustomModels(
                        imageModelId = bundle.getInt("image_model_id"),
                        videoModelId = bundle.getInt("video_model_id"),
                    ),
                )
            }
        }
    }
}
