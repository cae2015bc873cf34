/*
 * Shows the MV generation stages as pages of a ViewPager2, with a step indicator, driven by the
 * activity-shared MvAgentGenerationViewModel. onCreateView inflates the layout and checks every
 * required view before building the binding. onViewCreated installs a StagePagerAdapter sized from
 * the stage number and starts two StepCollectors. One grows the adapter as stageNumber rises; the
 * other takes uiState mapped to its current stage, moves the pager and repaints the indicator. A
 * user swipe writes the stage back to the view model.
 */
package com.jalderel.ai.feature.create.mv.generation.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import app.bridge.FastCreativeBriefSectionBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mv.generation.MvStage
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import indicator.StepIndicatorBinding
import kotlinx.coroutines.launch
import adaptive.BackBehavior
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Hosts the MV preview stages in a ViewPager2 with a step indicator.
 */
class PreviewHostFragment : AdaptiveBaseFragment() {

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    /**
     * Set in onCreateView and cleared in onDestroyView. The collectors and the page callback read
     * it, so it is valid only while the view exists.
     */
    var binding: FastCreativeBriefSectionBinding? = null
    val viewModel: MvAgentGenerationViewModel by activityViewModel()
    /**
     * Created in onViewCreated. Its itemCount only ever grows, through the mode 1 StepCollector.
     */
    var pagerAdapter: StagePagerAdapter? = null

    // Page index to the step index shown by the indicator.
    val stageIndexMap: Map<Int, Int> = mapOf(0 to 0, 1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6, 7 to 7, 8 to 8, 9 to 9)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mv_preview_host, container, false)
        // missingId always holds the ID about to be checked and advances after each successful
        // find, so the thrown message names the first view that is absent.
        var missingId = R.id.panel
        if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.panel) != null) {
            missingId = R.id.stagePager
            val pager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.stagePager)
            if (pager != null) {
                missingId = R.id.stepIndicator
                val stepIndicatorView = ViewBindings.findChildViewById<View>(view, R.id.stepIndicator)
                if (stepIndicatorView != null) {
                    var indicatorMissingId = R.id.barContainer
                    val barContainer = ViewBindings.findChildViewById<LinearLayout>(stepIndicatorView, R.id.barContainer)
                    if (barContainer != null) {
                        indicatorMissingId = R.id.stepLabel
                        val stepLabel = ViewBindings.findChildViewById<TextView>(stepIndicatorView, R.id.stepLabel)
                        if (stepLabel != null) {
                            val stepIndicator = StepIndicatorBinding(stepIndicatorView as LinearLayout, barContainer, stepLabel)
                            val root = view as LinearLayout
                            binding = FastCreativeBriefSectionBinding(root, pager, stepIndicator, 26)
                            return root
                        }
                    }
                    // Reached only when barContainer or stepLabel is missing inside the step
                    // indicator.
                    val resourceName = stepIndicatorView.resources.getResourceName(indicatorMissingId)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pager's adapter is detached while the binding still points to it. After this,
        // binding and pagerAdapter stay null until the view is created again.
        binding!!.stagePager.adapter = null
        pagerAdapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: a stage number of 0 still gives one page, and a value above the MvStage count
        // is capped at that count.
        val initialStageCount = viewModel.stageNumber.value
        pagerAdapter = StagePagerAdapter(childFragmentManager, lifecycle).apply {
            itemCount = initialStageCount.coerceIn(1, MvStage.entries.size)
        }
        binding!!.stagePager.adapter = pagerAdapter
        binding!!.stagePager.isUserInputEnabled = true
        // Keeps one neighbouring page on each side alive beside the visible one.
        binding!!.stagePager.offscreenPageLimit = 1
        // A swipe makes the shown page the current stage, so the step indicator follows it; the
        // pager's own jumps to the current stage happen while it is idle and change nothing.
        binding!!.stagePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (binding?.stagePager?.scrollState != ViewPager2.SCROLL_STATE_IDLE) {
                    // Page position indexes MvStage.entries directly.
                    viewModel.setStage(MvStage.entries[position])
                }
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            // Mode 1 reads each value as a page count and can only add pages.
            viewModel.stageNumber.collect(StepCollector(this@PreviewHostFragment, 1))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Mode 0 gets the current MvStage and moves the pager and indicator to it.
            viewModel.uiState.collect(StageMappingCollector(StepCollector(this@PreviewHostFragment, 0)))
        }
    }

}
