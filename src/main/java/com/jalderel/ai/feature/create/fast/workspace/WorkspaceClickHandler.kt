/*
 * Serves as one click listener for several unrelated screens, picking its behaviour from the
 * integer kind and casting the three untyped slots to what that branch needs. Kind 0 confirms a
 * dialog's text, kinds 1 to 3 act on list view holders, kind 4 reports a popup choice, kind 5
 * drives a music picker store, and any other value completes a scene picker dialog. The casts run
 * only inside onClick, so the constructor arguments are type-checked only when a click arrives.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import com.jalderel.ai.feature.create.mvagent.character.CharacterCardViewHolder
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetViewHolder
import com.jalderel.ai.feature.create.mvagent.character.Preset
import com.jalderel.ai.feature.create.mvagent.character.UploadItem
import com.jalderel.ai.feature.create.workspace.photo.BriviRenSceneDialogFragment
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerState
import com.jalderel.ai.ui.widgets.music.MusicPickerUserIntent
import com.jalderel.ai.ui.widgets.music.SelectedTrack
import app.briviren.BriviRenScenePreset as ScenePreset
import ui.adapters.SelectableItemAdapter

class WorkspaceClickHandler(
    val firstTarget: Any?,
    val callback: Any?,
    val secondTarget: Any?,
    val kind: Int,
) : View.OnClickListener {

    /**
     * Reorders holder, item and callback into the primary slots, putting the item in secondTarget
     * and the callback in callback.
     */
    constructor(holder: RecyclerView.ViewHolder, secondTarget: Any?, callback: Function1<*, *>, kind: Int) :
        this(holder, callback, secondTarget, kind)

    /**
     * Fixes kind to 4, so a click passes firstTarget to the callback and then dismisses the popup.
     */
    constructor(callback: Function1<*, *>, firstTarget: Any?, popupWindow: PopupWindow) :
        this(firstTarget, callback, popupWindow, 4)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val input = firstTarget as EditText
                val onConfirm = callback as (String) -> Unit
                val dialog = secondTarget as Dialog
                // The trimmed text must have at least 10 characters. For example, "  short  "
                // trims to 5, so nothing is called and the dialog stays open.
                val text = input.text?.toString()?.trim().orEmpty()
                if (text.length >= 10) {
                    onConfirm(text)
                    dialog.dismiss()
                }
            }
            1 -> {
                val holder = firstTarget as CharacterCardViewHolder
                val onClick = callback as (UploadItem) -> Unit
                val item = secondTarget as UploadItem
                // A disabled item view swallows the click without calling back.
                if (holder.itemView.isEnabled) {
                    onClick(item)
                }
            }
            2 -> {
                val holder = firstTarget as CharacterCardViewHolder
                val preset = secondTarget as Preset
                val onClick = callback as (Preset) -> Unit
                // The click either rebinds the holder with the preset or reports the preset, never
                // both; the holder's isImageLoaded flag at click time decides which.
                if (holder.isImageLoaded) {
                    holder.bind(preset)
                } else {
                    onClick(preset)
                }
            }
            3 -> {
                val holder = firstTarget as FastReferenceAssetViewHolder
                val asset = secondTarget as FastReferenceAsset
                val onClick = callback as (FastReferenceAsset) -> Unit
                if (holder.isSelectable) {
                    holder.bind(asset)
                } else {
                    onClick(asset)
                }
            }
            4 -> {
                val onSelect = callback as (Any?) -> Unit
                val popupWindow = secondTarget as PopupWindow
                onSelect(firstTarget)
                popupWindow.dismiss()
            }
            5 -> {
                val uiState = firstTarget as MusicPickerState
                val fragment = callback as MusicPickerFragment
                val selectedTrack = secondTarget as SelectedTrack
                // A running preview takes priority, and the tap only stops it. Otherwise
                // TrackTapped is sent only when this track is already the selected one and
                // selection is allowed; any other tap does nothing.
                if (uiState.isPreviewing) {
                    fragment.getStore().send(MusicPickerUserIntent.StopPreview)
                } else if (uiState.selectedTrackId == selectedTrack.track.id && uiState.canSelect) {
                    fragment.getStore().send(MusicPickerUserIntent.TrackTapped(selectedTrack.track.id))
                }
            }
            else -> {
                val adapter = firstTarget as SelectableItemAdapter
                val fragment = callback as BriviRenSceneDialogFragment
                val items = secondTarget as List<ScenePreset>
                // The adapter's selected key decides the result: the literal "custom" sends an
                // open_custom flag, a scene id that matches an item sends that scene's fields, and
                // no match cancels without sending a result.
                val selectedItemKey = adapter.ownerOrSelectedId as String?
                if (selectedItemKey == "custom") {
                    android.support.v4.media.session.WorkspaceDialogs.setParentFragmentResult(
                        bundleOf("open_custom" to true),
                        fragment,
                        "create_workspace_photo_scene",
                    )
                    fragment.dismiss()
                    return
                }
                // The first preset whose scene id equals the key wins, so duplicate ids resolve to
                // the earliest one in the list.
                val item = items.firstOrNull { it.scene.sceneId == selectedItemKey } ?: run {
                    fragment.cancelSelection()
                    return
                }
                val scene = item.scene
                // Uses the same result key as the custom path, so the receiver can tell the two
                // apart only by the bundle contents.
                android.support.v4.media.session.WorkspaceDialogs.setParentFragmentResult(
                    bundleOf(
                        "scene_id" to scene.sceneId,
                        "scene_name" to scene.sceneName,
                        "scene_prompt" to scene.scenePrompt,
                        "scene_custom" to scene.customFlag,
                    ),
                    fragment,
                    "create_workspace_photo_scene",
                )
                fragment.dismiss()
            }
        }
    }
}
