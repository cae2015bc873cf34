/*
 * Shows a bottom sheet whose horizontal list presents fast-creative options as a snapping
 * carousel, tilting each card by how far it sits from the centre. onCreateView builds the view
 * binding by hand. onViewCreated then wires the adapter, snapping, a scroll listener and two
 * collectors, and finally calls loadCards to ask the view model for the carousel's options.
 * Tapping a card dispatches the choice, publishes its id as a fragment result and closes the
 * sheet. The binding lives only between onCreateView and onDestroyView, so
 * updateCarouselTransforms, reached from posted and scroll callbacks, returns early once it is
 * gone.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.databinding.SheetFastCreativeBinding as ListWithAdapterBinding
import sheetlayout.configureBottomSheet
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment
import sheet.bindCredits
import kotlinx.coroutines.launch
import optioncatalog.buildOptions as fastCreativeOptions
import org.koin.android.ext.android.inject
import sheet.SheetHeaderBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalderel.ai.databinding.creativeStatusBinding
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

class FastCreativeCarouselDialogFragment : BaseBottomSheetDialogFragment() {
    /**
     * The factory gets the card-carousel presentation, and loadCards builds its option list for
     * that same presentation.
     */
    internal val viewModel: FastCreativePickerViewModel by viewModels { FastCreativePickerViewModelFactory(FastCreativePresentation.CARD_CAROUSEL) }
    internal val sessionService: SessionService by inject()

    /** The Java focus handlers' name for [viewModel]. */
    val model: FastCreativePickerViewModel get() = viewModel
    internal val sessionLazy: Lazy<SessionService> = inject()
    internal var binding: ListWithAdapterBinding? = null
    internal lateinit var adapter: FastCreativeAdapter

    // Snaps the carousel so a single card settles in the centre.
    private val snapHelper = PagerSnapHelper()
    internal var selectedPosition = RecyclerView.NO_POSITION
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sheet_fast_creative_carousel, container, false)
        // missingId is moved forward before each lookup, so when a lookup fails it still names the
        // id that was not found, for the exception below.
        var missingId = R.id.header
        val header = ViewBindings.findChildViewById<View>(view, R.id.header)
        if (header != null) {
            val headerBinding = SheetHeaderBinding.bind(header)
            missingId = R.id.options
            val options = ViewBindings.findChildViewById<RecyclerView>(view, R.id.options)
            if (options != null) {
                missingId = R.id.status
                val status = ViewBindings.findChildViewById<View>(view, R.id.status)
                if (status != null) {
                    val statusBinding = creativeStatusBinding(status)
                    val root = view as LinearLayout
                    binding = ListWithAdapterBinding(root, headerBinding, options, statusBinding, 0)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
    override fun onDestroyView() {
        // The snap helper and the adapter are detached before the binding is dropped, so neither
        // keeps hold of the destroyed list.
        snapHelper.attachToRecyclerView(null)
        binding!!.options.adapter = null
        binding = null
        super.onDestroyView()
    }
    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.let {
            // This applies only when the dialog is a BottomSheetDialog; the sheet is configured
            // with the root view and the medium spacing dimension.
            it.configureBottomSheet(binding!!.root, resources.getDimensionPixelSize(R.dimen.fast_space_md))
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        val session = sessionService.currentSession.value
        // Credits are passed only for a logged-in session and are null otherwise; the callback
        // closes the sheet.
        binding.header.bindCredits(session.credits.takeIf { session.isLoggedIn }) { dismiss() }
        // Taps on a card reach select; the two OptionCallback instances differ only in their
        // second argument.
        adapter = FastCreativeAdapter(
            ::select,
            OptionCallback(this, 0),
            OptionCallback(this, 1),
        )
        binding.options.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.options.adapter = adapter
        snapHelper.attachToRecyclerView(binding.options)
        // The list has zero width until its first layout, and both the edge padding and the
        // restored page depend on that width. The transforms are posted so they run after this
        // layout pass has placed the children.
        binding.options.doOnLayout {
            applyEdgePadding(binding.options)
            binding.options.layoutManager?.scrollToPosition(viewModel.state.value.carouselPage)
            binding.options.post { updateCarouselTransforms() }
        }
        // Every scroll step re-tilts the cards that are visible.
        binding.options.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateCarouselTransforms()
                }
            },
        )
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect(CarouselFlowCollector(this@FastCreativeCarouselDialogFragment, 1))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The header is re-bound on each session emission, so the credits follow login changes
            // while the sheet is open.
            sessionService.currentSession.collect { session ->
                binding.header.bindCredits(session.credits.takeIf { session.isLoggedIn }) { dismiss() }
            }
        }
        loadCards()
    }
    /**
     * Dispatches a fixed key together with options built for the card-carousel presentation; retry
     * reuses the same request.
     */
    fun loadCards() = viewModel.dispatch(CardSelectionEvent("mv_agent", fastCreativeOptions(requireContext(), FastCreativePresentation.CARD_CAROUSEL)))
    internal fun retry() = loadCards()
    /**
     * The view model records the choice before the result is sent. dismissAllowingStateLoss still
     * closes the sheet if the host's state has already been saved.
     */
    private fun select(option: FastCreativeOption) {
        viewModel.dispatch(OptionSelected(option.id))
        // The host routes the chosen option id (MainActivity listens for this result).
        setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to option.id))
        dismissAllowingStateLoss()
    }
    /**
     * Submits the new option list, then re-applies the tilt and pressed scale to the visible
     * cards.
     */
    private fun render(state: FastCreativePickerState) {
        adapter.submitList(state.options)
        updateCarouselTransforms()
    }
    /**
     * Each visible child is rotated by the offset of its centre from the list's centre, measured
     * in card spans (card width plus gap), times the step per span, then clamped to the limit. For
     * example, with a 300 px span, a 2.5° step and a card 450 px right of centre, the tilt is 1.5
     * × 2.5 = 3.75°, or the limit if that is lower. The method returns early without a binding or
     * before the list has a width.
     */
    fun updateCarouselTransforms() {
        val binding = binding ?: return
        val recyclerView = binding.options
        val recyclerWidth = recyclerView.width.toFloat()
        if (recyclerWidth <= 0f) return
        val state = viewModel.state.value
        val cardSpan = resources.getDimensionPixelSize(R.dimen.fast_creative_carousel_card_width) +
            resources.getDimensionPixelSize(R.dimen.fast_space_xl)
        // These integer resources store hundredths, so a stored 250 becomes 2.5 degrees, and a
        // stored 95 becomes a 0.95 scale.
        val rotationStep = resources.getInteger(R.integer.fast_creative_carousel_rotation_step_centi_degrees) / 100f
        val rotationLimit = resources.getInteger(R.integer.fast_creative_carousel_rotation_limit_centi_degrees) / 100f
        val pressedScale = resources.getInteger(R.integer.fast_creative_pressed_scale_percent) / 100f
        val center = recyclerWidth / 2f
        repeat(recyclerView.childCount) { index ->
            val child = recyclerView.getChildAt(index)
            val childCenter = (child.left + child.right) / 2f
            child.rotation = (childCenter - center)
                .div(cardSpan)
                .times(rotationStep)
                .coerceIn(-rotationLimit, rotationLimit)
            // getOrNull yields null for a position outside the list, such as NO_POSITION for a
            // child that is being removed.
            val option = state.options.getOrNull(recyclerView.getChildAdapterPosition(child))
            // A child whose option id equals pressedOptionId shrinks to the pressed scale; every
            // other child is reset to 1.
            val scale = if (option?.id == state.pressedOptionId) pressedScale else 1f
            child.scaleX = scale
            child.scaleY = scale
        }
    }
    /**
     * Pads both ends so the first and last card can reach the centre. With a 1080 px list, a 600
     * px card and an 80 px gap, the padding is (1080 − 600 − 80) / 2 = 200 px, and it never drops
     * below the minimum inset. Relative padding swaps the two sides in right-to-left layouts.
     */
    private fun applyEdgePadding(recyclerView: RecyclerView) {
        val itemWidth = resources.getDimensionPixelSize(R.dimen.fast_creative_carousel_card_width)
        val gap = resources.getDimensionPixelSize(R.dimen.fast_space_xl)
        val minimumPadding = resources.getDimensionPixelSize(R.dimen.fast_creative_content_inset)
        val edgePadding = maxOf((recyclerView.width - itemWidth - gap) / 2, minimumPadding)
        recyclerView.setPaddingRelative(
            edgePadding,
            recyclerView.paddingTop,
            edgePadding,
            recyclerView.paddingBottom,
        )
    }
}
