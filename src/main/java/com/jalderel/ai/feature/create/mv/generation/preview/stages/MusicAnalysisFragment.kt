/*
 * Shows a music-analysis stage page holding two RecyclerViews, segments and pacing, inside a
 * NestedScrollView. onCreateView requires ten child views and keeps eight of them in a
 * FastFinalFullscreenBinding. The two SegmentAndPacingAdapter instances belong to the fragment
 * rather than the view: onViewCreated attaches them with vertical LinearLayoutManagers and
 * onDestroyView detaches them before the binding is released. The remaining work runs in a
 * MusicAnalysisLifecycleCollector launched in the view's lifecycle scope.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import app.quadavik.ui.SegmentAndPacingAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import adaptive.BackBehavior
import views.FastFinalFullscreenBinding

class MusicAnalysisFragment : AdaptiveBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    var _binding: FastFinalFullscreenBinding? = null
    internal val binding get() = _binding!!

    val viewModel: MvAgentGenerationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        MusicAnalysisViewModelProvider { MusicAnalysisActivityProvider() }
    }
    /**
     * Created once per fragment, so the same adapter instances are reattached to each new view;
     * each uses its own diff callback.
     */
    val segmentAdapter = SegmentAndPacingAdapter(SegmentAndPacingAdapter.SEGMENT_DIFF_CALLBACK, 1)
    val pacingAdapter = SegmentAndPacingAdapter(SegmentAndPacingAdapter.PACING_DIFF_CALLBACK, 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_mv_stage_music_analysis, container, false)
        // Every child is required; the first one missing is reported by its id
        var missingId = R.id.blockDynamic
        // A failed lookup exits run via return@run with missingId naming that view, falling
        // through to the throw; success returns root from inside the block.
        run {
            val blockDynamic = ViewBindings.findChildViewById<LinearLayout>(root, R.id.blockDynamic) ?: return@run
            missingId = R.id.blockProduction
            val blockProduction = ViewBindings.findChildViewById<LinearLayout>(root, R.id.blockProduction) ?: return@run
            missingId = R.id.llGenreTags
            val llGenreTags = ViewBindings.findChildViewById<LinearLayout>(root, R.id.llGenreTags) ?: return@run
            missingId = R.id.rvPacing
            val rvPacing = ViewBindings.findChildViewById<RecyclerView>(root, R.id.rvPacing) ?: return@run
            missingId = R.id.rvSegments
            val rvSegments = ViewBindings.findChildViewById<RecyclerView>(root, R.id.rvSegments) ?: return@run
            missingId = R.id.sectionPacing
            val sectionPacing = ViewBindings.findChildViewById<LinearLayout>(root, R.id.sectionPacing) ?: return@run
            missingId = R.id.tvDynamicBody
            // tvDynamicBody and tvProductionBody are only checked for presence; the binding does
            // not keep them.
            ViewBindings.findChildViewById<TextView>(root, R.id.tvDynamicBody) ?: return@run
            missingId = R.id.tvEnergyArcBody
            val tvEnergyArcBody = ViewBindings.findChildViewById<TextView>(root, R.id.tvEnergyArcBody) ?: return@run
            missingId = R.id.tvProductionBody
            ViewBindings.findChildViewById<TextView>(root, R.id.tvProductionBody) ?: return@run
            missingId = R.id.tvTempoBody
            val tvTempoBody = ViewBindings.findChildViewById<TextView>(root, R.id.tvTempoBody) ?: return@run
            _binding = FastFinalFullscreenBinding(
                root as NestedScrollView,
                blockDynamic,
                blockProduction,
                llGenreTags,
                rvPacing,
                rvSegments,
                sectionPacing,
                tvEnergyArcBody,
                tvTempoBody,
                4
            )
            return root
        }
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        // The adapters outlive the view, so they are detached here to drop their ties to the
        // destroyed RecyclerViews; this must precede clearing _binding, since binding throws
        // afterwards.
        binding.rvSegments.adapter = null
        binding.rvPacing.adapter = null
        super.onDestroyView()
        _binding = null
    }

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.isNestedScrollingEnabled = false
        // Both lists get a vertical LinearLayoutManager (its default orientation) and have nested
        // scrolling disabled, so neither starts nested scrolls with the outer NestedScrollView.
        val recyclerView = binding.rvSegments
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.setAdapter(segmentAdapter)
        recyclerView.setNestedScrollingEnabled(false)

        val pacingList = binding.rvPacing
        pacingList.setLayoutManager(LinearLayoutManager(requireContext()))
        pacingList.setAdapter(pacingAdapter)
        pacingList.setNestedScrollingEnabled(false)

        val viewModel = viewModel
        // Runs only while the view exists; it is cancelled in onDestroyView and relaunched with
        // the next view.
        viewLifecycleOwner.lifecycleScope.launch { MusicAnalysisLifecycleCollector() }
    }
}
