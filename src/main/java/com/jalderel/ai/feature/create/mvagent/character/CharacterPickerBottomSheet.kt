/*
 * Lets the user fill two character slots, A and B, from presets, a photo picked on the device or
 * an asset from a child asset picker, then returns both slots under RESULT_KEY. Initial slot
 * contents arrive through the eight ARG_ENTRY_* arguments and reach CharacterPickerViewModel once
 * through initFrom. Every later edit goes through the ViewModel: a preset tap, a photo pick, an
 * asset result, a chip tap or a trash tap. A single stateFlow collector on the view lifecycle then
 * re-renders the chips, the Continue button and the grid. Continue writes the slots back under the
 * same ARG_ENTRY_* keys, and every way the dialog closes resets the ViewModel's upload state.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.jalderel.ai.ui.widgets.music.TouchDelegateHelper.scheduleTouchDelegate as bindScreenInsetsToActions

class CharacterPickerBottomSheet : AppCenterSheetDialogFragment() {

    override fun getHorizontalMargin(): Int = 20
    override fun getTopMargin(): Int = 50
    override fun getBottomMargin(): Int = 50

    /**
     * Koin scopes this ViewModel to the fragment, so slot state outlives a configuration change,
     * which is why initFrom ignores repeat calls.
     */
    internal val viewModel by viewModel<CharacterPickerViewModel>()
    internal lateinit var characterAdapter: CharacterPickerAdapter

    /**
     * Registered as a property initializer, so it exists before the fragment starts, as the
     * Activity Result API requires. Outside fast mode, a picked photo's content URI goes straight
     * into the active slot with no display name. A null URI, which means the user backed out,
     * changes nothing.
     */
    internal val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        // In fast mode the listener stages and uploads the photo, and the slot gets its uploaded URL.
        if (arguments?.getBoolean("arg_fast_mode") == true) return@registerForActivityResult CharacterPickerResultListener(this).onActivityResult(uri)
        if (uri != null) {
            viewModel.selectCustom(viewModel.stateFlow.value.activeSlot, uri.toString(), null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.sheet_character_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments at all, every string reads null and the custom flag reads false.
        val entryA = CharacterSlot(
            arguments?.getString(ARG_ENTRY_A_PRESET_ID),
            arguments?.getString(ARG_ENTRY_A_URI),
            arguments?.getString(ARG_ENTRY_A_NAME),
            arguments?.getBoolean(ARG_ENTRY_A_CUSTOM) == true
        )
        val entryB = CharacterSlot(
            arguments?.getString(ARG_ENTRY_B_PRESET_ID),
            arguments?.getString(ARG_ENTRY_B_URI),
            arguments?.getString(ARG_ENTRY_B_NAME),
            arguments?.getBoolean(ARG_ENTRY_B_CUSTOM) == true
        )
        // initFrom applies only once per ViewModel instance, so after a rotation the restored
        // slots take precedence over these arguments.
        viewModel.initFrom(entryA, entryB)

        val rvCharacters = view.findViewById<RecyclerView>(R.id.rv_characters)
        val btnClose = view.findViewById<ImageView>(R.id.btn_close)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        val btnContinue = view.findViewById<TextView>(R.id.btn_continue)

        // A fragment posts its result to the manager that holds it, so this listener only hears
        // the asset picker when that dialog was shown through this sheet's childFragmentManager. A
        // result with an empty URI, or with an action other than "A" or "B", is dropped. For
        // example, action "B" with a URL and the name "Cat" fills slot B as a custom upload named
        // "Cat".
        childFragmentManager.setFragmentResultListener(
            FastReferenceAssetPickerDialogFragment.RESULT_KEY,
            viewLifecycleOwner
        ) { _, bundle ->
            val uploadedUri = bundle.getString("result_uploaded_uri")
            if (!uploadedUri.isNullOrEmpty()) {
                val slot = when (bundle.getString("action")) {
                    CharacterPickerAction.A.name -> CharacterPickerAction.A
                    CharacterPickerAction.B.name -> CharacterPickerAction.B
                    else -> return@setFragmentResultListener
                }
                viewModel.selectCustom(slot, uploadedUri, bundle.getString("result_display_name"))
            }
        }

        // A preset fills the active slot; the upload card and "My assets" open their pickers (SwitchLambda kind 12).
        characterAdapter = CharacterPickerAdapter { preset ->
            if (preset is Preset) viewModel.selectPreset(preset) else SwitchLambda(this, 12)(preset)
        }
        rvCharacters.layoutManager = GridLayoutManager(requireContext(), 2)
        rvCharacters.adapter = characterAdapter

        btnClose.setOnClickListener { dismiss() }
        btnCancel.setOnClickListener { dismiss() }
        // Each slot is written under the same keys the sheet reads as arguments, so a caller can
        // pass this bundle back as arguments to reopen the sheet with the same picks. An empty
        // slot writes nulls and false. The result goes to the parent manager under RESULT_KEY
        // before dismiss() leads to onDismiss.
        btnContinue.setOnClickListener {
            val resultBundle = Bundle().apply {
                putString(ARG_ENTRY_A_PRESET_ID,   viewModel.stateFlow.value.slotA.takeIf { !it.isEmpty }?.presetId)
                putString(ARG_ENTRY_A_URI,         viewModel.stateFlow.value.slotA.takeIf { !it.isEmpty }?.uploadedUri)
                putString(ARG_ENTRY_A_NAME,        viewModel.stateFlow.value.slotA.takeIf { !it.isEmpty }?.name)
                putBoolean(ARG_ENTRY_A_CUSTOM,     viewModel.stateFlow.value.slotA.takeIf { !it.isEmpty }?.isCustomUpload ?: false)
                putString(ARG_ENTRY_B_PRESET_ID,   viewModel.stateFlow.value.slotB.takeIf { !it.isEmpty }?.presetId)
                putString(ARG_ENTRY_B_URI,         viewModel.stateFlow.value.slotB.takeIf { !it.isEmpty }?.uploadedUri)
                putString(ARG_ENTRY_B_NAME,        viewModel.stateFlow.value.slotB.takeIf { !it.isEmpty }?.name)
                putBoolean(ARG_ENTRY_B_CUSTOM,     viewModel.stateFlow.value.slotB.takeIf { !it.isEmpty }?.isCustomUpload ?: false)
            }
            setFragmentResult(RESULT_KEY, resultBundle)
            dismiss()
        }

        bindScreenInsetsToActions(
            view as ViewGroup,
            listOf(btnClose, btnCancel, btnContinue)
        )

        val chipA = view.findViewById<CharacterSlotView>(R.id.chip_slot_a)
        val chipB = view.findViewById<CharacterSlotView>(R.id.chip_slot_b)

        chipA.setLabel("A")
        chipB.setLabel("B")

        // Tap image/label → activate that slot for preset selection
        chipA.setOnClickListener { viewModel.selectSlot(CharacterPickerAction.A) }
        chipB.setOnClickListener { viewModel.selectSlot(CharacterPickerAction.B) }

        // Tap trash → clear that slot
        chipA.setOnTrashClickListener { viewModel.clearSlot(CharacterPickerAction.A) }
        // Clearing the active slot also runs reset, which cancels an upload in progress and
        // deletes its staged file; clearing the other slot leaves uploads untouched.
        chipB.setOnTrashClickListener { viewModel.clearSlot(CharacterPickerAction.B) }

        // Single collector drives all UI
        viewLifecycleOwner.lifecycleScope.launch {
            // StateFlow hands the collector its current value first, so the slots set by initFrom
            // render immediately. Collection stops when the view lifecycle is destroyed.
            viewModel.stateFlow.collect { state ->
                // Chips — only show selected border when both slots are filled
                chipA.bind(state.slotA)
                chipB.bind(state.slotB)
                // For example, with A filled, B empty and B active, neither chip is highlighted
                // and Continue stays disabled at 0.4 alpha until B is filled.
                val showSelection = !state.slotA.isEmpty && !state.slotB.isEmpty
                chipA.setSelectedState(showSelection && state.activeSlot == CharacterPickerAction.A)
                chipB.setSelectedState(showSelection && state.activeSlot == CharacterPickerAction.B)

                // Continue button — enabled only when both slots are filled
                btnContinue.isEnabled = !state.slotA.isEmpty && !state.slotB.isEmpty
                btnContinue.alpha = if (state.slotA.isEmpty || state.slotB.isEmpty) 0.4f else 1f

                // Grid — update checkmark on active slot's entry
                val activeEntry = when (state.activeSlot) {
                    CharacterPickerAction.A -> state.slotA
                    CharacterPickerAction.B -> state.slotB
                }
                // The state collector fills the grid (upload card, my assets, presets with the
                // active slot's preset marked) and renders the chips and Continue last.
                CharacterPickerStateCollector(chipA, chipB, btnContinue, this@CharacterPickerBottomSheet).emit(state)
            }
        }
    }

    /**
     * reset cancels any upload and deletes its staged file, but slotA, slotB and activeSlot keep
     * their values in the ViewModel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        viewModel.reset()
        super.onDismiss(dialog)
    }

    companion object {
        const val RESULT_KEY = "character_picker_result"

        /**
         * The same eight keys serve as input arguments and as result bundle keys, one group of
         * four per slot.
         */
        const val ARG_ENTRY_A_PRESET_ID = "arg_entry_a_preset_id"
        const val ARG_ENTRY_A_URI       = "arg_entry_a_uri"
        const val ARG_ENTRY_A_NAME      = "arg_entry_a_name"
        const val ARG_ENTRY_A_CUSTOM    = "arg_entry_a_custom"

        const val ARG_ENTRY_B_PRESET_ID = "arg_entry_b_preset_id"
        const val ARG_ENTRY_B_URI       = "arg_entry_b_uri"
        const val ARG_ENTRY_B_NAME      = "arg_entry_b_name"
        const val ARG_ENTRY_B_CUSTOM    = "arg_entry_b_custom"
    }
}
