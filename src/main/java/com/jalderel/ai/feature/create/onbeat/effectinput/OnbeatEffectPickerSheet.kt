/*
 * The caller sets the sheet's data through its public vars before show, as the click listener
 * does. onCreateView builds the two-column grid from those vars, onStart forces the sheet to full
 * height and expanded, and onDismiss reports back through onDismissed. The vars are not saved in a
 * Bundle, so a recreated instance starts with an empty list and takes the early-dismiss path.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.jalderel.ai.R
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.SheetOnbeatEffectPickerBinding

/**
 * Bottom-sheet picker for the effect template: a 2-column grid of the
 * [templates], with the [selectedId] one marked. A tap is passed on to
 * [onTemplateSelected]; [onDismissed] runs when the sheet goes away.
 */
class OnbeatEffectPickerSheet : BaseBottomSheetDialogFragment() {

    var onTemplateSelected: ((EffectVideo) -> Unit)? = null

    var onDismissed: (() -> Unit)? = null

    var selectedId: Long? = null

    var templates: List<EffectVideo> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = SheetOnbeatEffectPickerBinding.inflate(inflater, container, false)
        // With nothing to show, the sheet closes itself but still returns a view, because
        // onCreateView must not return null here.
        if (templates.isEmpty()) {
            dismissAllowingStateLoss()
            return binding.root
        }

        // The adapter gets the list and selectedId as they are now; the tap is routed through a
        // lambda, so a later reassignment of onTemplateSelected still takes effect.
        val adapter = EffectCardAdapter(
            templates,
            selectedId,
            { effect -> onTemplateSelected?.invoke(effect) },
        )
        binding.effectGrid.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.effectGrid.adapter = adapter
        // The dp spacing becomes pixels: at density 3.0, 14 becomes 42 px and 18 becomes 54 px.
        val density = resources.displayMetrics.density
        binding.effectGrid.addItemDecoration(
            SpacingItemDecoration(
                (14 * density).toInt(),
                (18 * density).toInt(),
            ),
        )

        // dismiss leads to onDismiss, so onDismissed also runs when the close button is used.
        binding.pickerClose.setOnClickListener { dismiss() }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The dim is set before the cast, so it applies even when the dialog is not a
        // BottomSheetDialog.
        dialog?.window?.setDimAmount(0.6f)
        val dialog = dialog as? BottomSheetDialog ?: return
        // If the sheet view is not found, the sheet keeps its default height and behavior.
        val sheet = dialog.findViewById<View>(com.jalderel.ai.R.id.design_bottom_sheet)
            ?: return
        // Full-height sheet, opened expanded and never collapsed.
        val layoutParams = sheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        sheet.layoutParams = layoutParams
        BottomSheetBehavior.from(sheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after super, on every dismissal that reaches onDismiss, including the close
        // button.
        onDismissed?.invoke()
    }

}
