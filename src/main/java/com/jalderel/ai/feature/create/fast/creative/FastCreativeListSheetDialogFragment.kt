/*
 * A bottom sheet that shows the creative options as a vertical list, using the list-sheet
 * presentation of the shared picker view model. It follows the same order as the card sheet: it
 * binds the header from the session and wires the adapter and list. It then collects picker state
 * and session changes on the view lifecycle and dispatches the first load. Choosing a row records
 * the selection, posts the option id as a fragment result and dismisses the sheet. bindState lets
 * a caller push a single state through the same kind of collector the live flow uses.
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
import com.jalderel.ai.databinding.SheetFastCreativeListBinding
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

class FastCreativeListSheetDialogFragment : BaseBottomSheetDialogFragment() {
    /**
     * The factory fixes the list-sheet presentation, so a CardSelectionEvent never preselects an
     * option here.
     */
    internal val viewModel: FastCreativePickerViewModel by viewModels {
        viewModelFactory { initializer { FastCreativePickerViewModel(FastCreativePresentation.LIST_SHEET) } }
    }
    internal val sessionService: SessionService by inject()

    /** The Java focus handlers' name for [viewModel]. */
    val model: FastCreativePickerViewModel get() = viewModel
    internal val sessionLazy: Lazy<SessionService> = inject()
    private lateinit var adapter: FastCreativeAdapter
    /**
     * This read-only view of the adapter throws if it is read before onViewCreated has assigned
     * the adapter.
     */
    internal val listAdapter: FastCreativeAdapter get() = adapter
    /**
     * This is non-null only between onCreateView and onDestroyView, which the `!!` uses depend on.
     */
    internal var binding: SheetFastCreativeListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sheet_fast_creative_list, container, false)
        binding = SheetFastCreativeListBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        // The list drops the adapter before the binding is released.
        binding!!.options.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        // The horizontal padding is read through the root view's resources, which is valid because
        // the view already exists in onStart.
        super.onStart()
        (dialog as? SheetDialog)?.configureBottomSheet(
            sheet = binding!!.root,
            contentHorizontalPadding = binding!!.root.resources.getDimensionPixelSize(R.dimen.fast_creative_content_inset),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val session = sessionService.currentSession.value
        // A logged-out session shows no credits, and the retry callback reloads the options.
        binding!!.header.bind(credits = session.credits.takeIf { session.isLoggedIn }, onRetryCredits = ::loadOptions)

        adapter = FastCreativeAdapter(
            ::select,
            ListSheetSelectionHandler(this, 0),
            ListSheetSelectionHandler(this, 1),
        )
        binding!!.options.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false,
        )
        binding!!.options.adapter = adapter
        // This spacing comes from getDimension as a float, while the card sheet uses a pixel size.
        binding!!.options.addItemDecoration(
            OptionSpacingDecoration(
                spacing = resources.getDimension(R.dimen.fast_creative_list_gap),
            ),
        )
        // Nested scrolling is turned off, so the list does not dispatch nested scroll events to
        // its parents, such as the sheet.
        binding!!.options.isNestedScrollingEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            // The state collector and the session collector below both stop when the view is
            // destroyed.
            viewModel.state.collect(ListSheetFlowCollector(this@FastCreativeListSheetDialogFragment, 1))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Every session emission rebinds the header, and the safe calls ignore emissions that
            // arrive after the binding is cleared.
            sessionService.currentSession.collect { current ->
                binding?.header?.bind(credits = current.credits.takeIf { current.isLoggedIn }, onRetryCredits = ::loadOptions)
            }
        }
        // This first dispatch builds the options and replaces the initial loading state.
        loadOptions()
    }

    private fun select(option: FastCreativeOption) {
        // The selection is recorded in the view model before the result is sent and the sheet is
        // dismissed.
        viewModel.dispatch(OptionSelected(option.id))
        // The host routes the chosen option id (MainActivity listens for this result).
        setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to option.id))
        // Dismissing with state loss allowed avoids an exception when the host has already saved
        // its state.
        dismissAllowingStateLoss()
    }

    internal fun retry() = loadOptions()

    /** Binds one picker state to the list, the status overlay and the adapter's selection. */
    internal suspend fun bindState(state: FastCreativePickerState) = ListSheetFlowCollector(this, 1).emit(state)

    /**
     * Each call rebuilds the options from the context and resets the pressed state, the focused
     * state and any error.
     */
    internal fun loadOptions() {
        viewModel.dispatch(
            CardSelectionEvent(
                preferredOptionId = null,
                options = buildOptions(requireContext(), FastCreativePresentation.LIST_SHEET),
            ),
        )
    }
}
