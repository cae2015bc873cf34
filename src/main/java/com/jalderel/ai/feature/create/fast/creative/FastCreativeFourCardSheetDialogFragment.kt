/*
 * A bottom sheet that shows the creative options as a horizontal row of cards, using the
 * four-card-sheet presentation of the shared picker view model. When the view is created, it fills
 * the header from the current session and builds the adapter and list. It then starts two
 * collectors on the view lifecycle, one for picker state and one for session changes, and
 * dispatches the first option load. Choosing a card dispatches a selection, sends the option id as
 * a fragment result and closes the sheet. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalderel.ai.R
import com.jalderel.ai.databinding.SheetFastCreativeFourCardBinding
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment
import sheet.bind
import kotlinx.coroutines.launch
import optioncatalog.buildOptions
import org.koin.android.ext.android.inject
import com.google.android.material.bottomsheet.BottomSheetDialog as SheetDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import sheetlayout.configureBottomSheet

class FastCreativeFourCardSheetDialogFragment : BaseBottomSheetDialogFragment() {
    /**
     * The presentation is fixed when the factory builds the model, and viewModels scopes that
     * model to this fragment.
     */
    internal val viewModel: FastCreativePickerViewModel by viewModels {
        viewModelFactory { initializer { FastCreativePickerViewModel(FastCreativePresentation.FOUR_CARD_SHEET) } }
    }
    internal val sessionService: SessionService by inject()

    /** The Java focus handlers' name for [viewModel]. */
    val model: FastCreativePickerViewModel get() = viewModel
    internal val sessionLazy: Lazy<SessionService> = inject()
    internal lateinit var adapter: FastCreativeAdapter
    /**
     * This is set only from onCreateView until onDestroyView, and every `!!` below relies on being
     * inside that window.
     */
    internal var binding: SheetFastCreativeFourCardBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sheet_fast_creative_four_card, container, false)
        binding = SheetFastCreativeFourCardBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        // Detaching the adapter first makes the RecyclerView release the adapter and its view
        // holders before the binding is dropped.
        binding!!.options.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        (dialog as? SheetDialog)?.configureBottomSheet(
            sheet = binding!!.root,
            contentHorizontalPadding = resources.getDimensionPixelSize(R.dimen.fast_space_xs),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val session = sessionService.currentSession.value
        // Credits are passed only for a logged-in session and are null otherwise, and a retry from
        // the header reloads the options.
        binding!!.header.bind(credits = session.credits.takeIf { session.isLoggedIn }, onRetryCredits = ::loadOptions)

        adapter = FastCreativeAdapter(
            ::select,
            FourCardSelectionHandler(this, 0),
            FourCardSelectionHandler(this, 1),
        )
        binding!!.options.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        binding!!.options.adapter = adapter
        binding!!.options.addItemDecoration(
            OptionSpacingDecoration(
                spacing = resources.getDimensionPixelSize(R.dimen.fast_creative_card_gap),
                edge = LinearLayoutManager.HORIZONTAL,
            ),
        )
        // Both collectors end with the view lifecycle, so nothing collected touches a destroyed
        // view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect(SessionStateCollector(this@FastCreativeFourCardSheetDialogFragment, 1))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The header is rebound on each session change, and the safe calls skip the update
            // once the binding is cleared.
            sessionService.currentSession.collect { current ->
                binding?.header?.bind(credits = current.credits.takeIf { current.isLoggedIn }, onRetryCredits = ::loadOptions)
            }
        }
        // No option id is requested, and only the carousel falls back to the first enabled option,
        // so this sheet starts with nothing selected.
        loadOptions()
    }

    private fun select(option: FastCreativeOption) {
        // The view model is updated first, then the host gets the id, and only then does the sheet
        // close.
        viewModel.dispatch(OptionSelected(option.id))
        // The host routes the chosen option id (MainActivity listens for this result).
        setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to option.id))
        // This closes the sheet even if the fragment's state has already been saved, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss()
    }

    internal fun retry() = loadOptions()

    internal fun loadOptions() {
        viewModel.dispatch(
            CardSelectionEvent(
                preferredOptionId = null,
                options = buildOptions(requireContext(), FastCreativePresentation.FOUR_CARD_SHEET),
            ),
        )
    }
}
