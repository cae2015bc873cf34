/*
 * Shows a centered sheet dialog in which the user edits a custom scene text under a title.
 * onCreateView inflates the layout, looks up five child views in a fixed order and wraps them in
 * one binding. onViewCreated fills the text and title from the "text" and "title" arguments and
 * gives each of the three buttons a listener. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.jalderel.ai.feature.create.workspace.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.briviren.CustomSceneClickListener
import databinding.FiveSlotBinding
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment

class BriviRenCustomSceneDialogFragment : AppCenterSheetDialogFragment() {
    override fun getWidth() = 343
    override fun getDimAmount() = 0.55f

    /**
     * Nullable backing field, so onDestroyView can release the view tree while the fragment
     * instance lives on.
     */
    private var _binding: FiveSlotBinding? = null
    /**
     * Non-null accessor that throws NullPointerException if read before onCreateView succeeds or
     * after onDestroyView; it is internal, so code in the same module can reach it.
     */
    internal val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_photo_karaoke_custom_scene, container, false)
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
                    missingId = R.id.et_custom_scene
                    val editText = ViewBindings.findChildViewById<EditText>(view, R.id.et_custom_scene)
                    if (editText != null) {
                        missingId = R.id.tv_dialog_title
                        val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_dialog_title)
                        if (titleView != null) {
                            // The cast assumes the layout's root is a FrameLayout; any other root
                            // type fails here with ClassCastException.
                            val root = view as FrameLayout
                            _binding = FiveSlotBinding(root, cancelButton, closeButton, continueButton, editText, titleView, 8)
                            return root
                        }
                    }
                }
            }
        }
        // missingId holds the last lookup tried, so if btn_cancel exists but btn_close does not,
        // the message names btn_close.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so nothing keeps the destroyed views reachable through this
        // fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment has no arguments bundle;
        // a missing "text" key gives an empty field.
        binding.editText.setText(requireArguments().getString("text").orEmpty())
        // A null "title" falls back to the default custom-scene title resource.
        binding.titleView.setText(requireArguments().getString("title") ?: getString(R.string.create_workspace_custom_scene_title))
        // All three buttons share one listener type and differ only in the integer passed with the
        // fragment: 0 for close, 1 for cancel, 2 for continue.
        binding.closeButton.setOnClickListener(CustomSceneClickListener(this, 0))
        binding.cancelButton.setOnClickListener(CustomSceneClickListener(this, 1))
        binding.continueButton.setOnClickListener(CustomSceneClickListener(this, 2))
    }
}
