/*
 * Shows a small centered card that describes one photo persona and reports back through the
 * "create_workspace_photo_format_hint" fragment result. The "persona" argument picks a pair of
 * strings, and a tap on the card posts the empty result and dismisses. If the card goes away any
 * other way, onDestroyView posts the same result itself. The resultPosted flag stops a tap from
 * leading to a second post.
 */
package com.jalderel.ai.feature.create.workspace.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.viewbinding.ViewBindings
import app.ui.binding.ItemRowBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.workspace.PhotoPersona
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment

class BriviRenFormatHintDialogFragment : AppCenterSheetDialogFragment() {
    override fun getWidth() = 258
    override fun getDimAmount() = 0.45f

    private var _binding: ItemRowBinding? = null
    /**
     * Set by the tap handler before dismiss, so the later onDestroyView skips its fallback post.
     */
    private var resultPosted = false
    /**
     * Throws NullPointerException if read outside the onCreateView to onDestroyView window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_photo_karaoke_format_hint, container, false)
        // Bind the required child views; the first missing one is reported by its resource name.
        var missingId = R.id.tv_format_body
        val bodyView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_format_body)
        if (bodyView != null) {
            missingId = R.id.tv_format_title
            val formatTitleView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_format_title)
            if (formatTitleView != null) {
                // The cast assumes the layout root is a LinearLayout.
                val root = view as LinearLayout
                _binding = ItemRowBinding(root, bodyView, formatTitleView, 1)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // The empty result is posted on view teardown unless it was already posted by a tap or the
        // parent manager's state is already saved, such as during a configuration change.
        if (!resultPosted && !parentFragmentManager.isStateSaved) {
            setFragmentResult("create_workspace_photo_format_hint", bundleOf())
        }
        // Here the binding is cleared before super.onDestroyView runs, after the result decision.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An absent argument becomes an empty string, and valueOf throws IllegalArgumentException
        // for that or any unknown name; runCatching turns either into SOLO, so "persona" = "GROUP"
        // shows the solo texts.
        val persona = runCatching {
            val personaName = requireArguments().getString("persona").orEmpty()
            PhotoPersona.valueOf(personaName)
        }.getOrDefault(PhotoPersona.SOLO)
        // The when has no else branch, so it compiles only while it covers every PhotoPersona
        // constant; a new constant needs a branch here and in the block below.
        binding.subtitleView.setText(
            when (persona) {
                PhotoPersona.SOLO -> R.string.create_workspace_persona_solo
                PhotoPersona.DUET -> R.string.create_workspace_persona_duet
                PhotoPersona.PET -> R.string.create_workspace_persona_pet
            },
        )
        // titleView receives the longer description string, while subtitleView above receives the
        // short persona name.
        binding.titleView.setText(
            when (persona) {
                PhotoPersona.SOLO -> R.string.create_workspace_persona_solo_desc
                PhotoPersona.DUET -> R.string.create_workspace_persona_duet_desc
                PhotoPersona.PET -> R.string.create_workspace_persona_pet_desc
            },
        )
        // The listener sits on the root view, so a tap anywhere on the card that no child consumes
        // closes it; the flag is set first so teardown does not post again.
        view.setOnClickListener {
            resultPosted = true
            setFragmentResult("create_workspace_photo_format_hint", bundleOf())
            dismiss()
        }
    }
}
