/*
 * Lets the user pick one scene for a persona from a three-column grid and reports the outcome
 * through the "create_workspace_photo_scene" fragment result. onViewCreated resolves the persona
 * and a preselected scene id from the arguments. It builds the adapter with that selection, adds
 * grid spacing once, then wires the close and cancel buttons and a continue handler that receives
 * the adapter and scene list. cancelSelection posts a cancelled result and dismisses, and the
 * adapter field is set only at the end of onViewCreated.
 */
package com.jalderel.ai.feature.create.workspace.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.RecyclerListBinding
import app.briviren.BriviRenScenePresets
import app.briviren.SceneDialogClickListener
import app.briviren.SceneSelectionHandler
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.WorkspaceClickHandler
import com.jalderel.ai.feature.create.workspace.PhotoPersona
import com.jalderel.ai.feature.create.workspace.SceneSpacingDecoration
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import ui.adapters.SelectableItemAdapter

class BriviRenSceneDialogFragment : AppCenterSheetDialogFragment() {
    override fun getWidth() = 343
    override fun getDimAmount() = 0.55f

    private var _binding: RecyclerListBinding? = null
    /**
     * Throws NullPointerException if read outside the onCreateView to onDestroyView window.
     */
    private val binding get() = _binding!!
    /**
     * lateinit: reading it before onViewCreated finishes throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var adapter: SelectableItemAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_photo_karaoke_scene, container, false)
        // Bind the required child views; the first missing one is reported by its resource name.
        var missingId = R.id.btn_cancel
        val cancelButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_cancel)
        if (cancelButton != null) {
            missingId = R.id.btn_close
            val closeButton = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_close)
            if (closeButton != null) {
                missingId = R.id.btn_continue
                val continueButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_continue)
                if (continueButton != null) {
                    missingId = R.id.rv_scenes
                    val rvScenes = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_scenes)
                    if (rvScenes != null) {
                        missingId = R.id.tv_dialog_title
                        // The title view must exist in the layout, but it is not stored in the
                        // binding.
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_dialog_title) != null) {
                            val root = view as FrameLayout
                            _binding = RecyclerListBinding(root, cancelButton, closeButton, continueButton, rvScenes, 1)
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An absent or unknown "persona" name makes valueOf throw, and runCatching maps that to
        // SOLO.
        val persona = runCatching {
            val personaName = requireArguments().getString("persona").orEmpty()
            PhotoPersona.valueOf(personaName)
        }.getOrDefault(PhotoPersona.SOLO)
        val scenes = BriviRenScenePresets.scenesFor(persona)
        // May be null when the caller passed no preselection.
        val selectedArg = requireArguments().getString("selected")
        val candidates = BriviRenScenePresets.scenesFor(persona)
        // Keep the requested scene if it exists, otherwise preselect the first non-custom one.
        val selected = selectedArg
            ?.takeIf { id -> candidates.any { it.scene.sceneId == id } }
            ?: candidates.firstOrNull { !it.scene.customFlag }?.scene?.sceneId
        // If "selected" names a scene outside this persona's list, the first non-custom preset
        // wins. If every preset is custom or the list is empty, selected is null: the handler gets
        // an empty string and the adapter gets the null.
        val sceneAdapter = SelectableItemAdapter(ArrayList(scenes), SceneSelectionHandler(this, selected.orEmpty()), SceneSelectionHandler(this))
        sceneAdapter.ownerOrSelectedId = selected
        binding.rvScenes.layoutManager = GridLayoutManager(requireContext(), 3)
        // Adds the spacing decoration only when none is present, so repeated setup of the same
        // RecyclerView does not stack gaps.
        if (binding.rvScenes.itemDecorationCount == 0) {
            // Both gaps are read in pixels from dimension resources.
            val columnGap = resources.getDimensionPixelSize(R.dimen.create_workspace_scene_column_gap)
            val rowGap = resources.getDimensionPixelSize(R.dimen.create_workspace_scene_row_gap)
            val itemCount = scenes.size
            binding.rvScenes.addItemDecoration(SceneSpacingDecoration(columnGap, itemCount, rowGap))
        }
        binding.rvScenes.adapter = sceneAdapter
        binding.closeButton.setOnClickListener(SceneDialogClickListener(this, 0))
        binding.cancelButton.setOnClickListener(SceneDialogClickListener(this, 1))
        // The continue handler receives the adapter itself and the scene list, so it works from
        // the adapter's state at click time, not the initial choice.
        binding.continueButton.setOnClickListener(WorkspaceClickHandler(sceneAdapter, this, scenes, 6))
        // Assigned last, so code reading adapter during the steps above would hit the lateinit
        // exception.
        adapter = sceneAdapter
    }

    fun cancelSelection() {
        // The listener receives a bundle with "cancelled" set to true; it is posted before
        // dismiss, while the fragment is still attached.
        setFragmentResult("create_workspace_photo_scene", bundleOf("cancelled" to true))
        dismiss()
    }
}
