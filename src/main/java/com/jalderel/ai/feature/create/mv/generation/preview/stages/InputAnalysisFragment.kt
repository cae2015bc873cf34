/*
 * Shows an input-analysis stage as a scrolling page. onCreateView inflates its layout, requires
 * nine child views to be present and keeps six of them, plus the NestedScrollView root, in a
 * ScrollListBinding. onViewCreated disables the root's nested scrolling and hands the remaining
 * work to an InputAnalysisLifecycleLauncher started in the view's lifecycle scope, so that work
 * ends with the view.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import app.binding.ScrollListBinding
import adaptive.BackBehavior

class InputAnalysisFragment : AdaptiveBaseFragment() {

    /**
     * Set only while a view exists; cleared in onDestroyView after super, after which binding
     * throws.
     */
    var _binding: ScrollListBinding? = null
    internal val binding get() = _binding!!

    val viewModel: MvAgentGenerationViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        InputAnalysisViewModelResolver(this, InputAnalysisActivityProvider(this))
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_mv_stage_input_analysis, container, false)
        // Every child is required; the first one missing is reported by its id
        var missingId = R.id.cardIntent
        // A failed lookup exits run via return@run, leaving missingId on that view so the throw
        // below names it.
        run {
            val cardIntent = ViewBindings.findChildViewById<LinearLayout>(root, R.id.cardIntent) ?: return@run
            missingId = R.id.cardRisk
            val cardRisk = ViewBindings.findChildViewById<LinearLayout>(root, R.id.cardRisk) ?: return@run
            missingId = R.id.llIntentTags
            // llIntentTags, tvIntentBody and tvRiskBody are only checked for presence; the binding
            // does not hold them.
            ViewBindings.findChildViewById<LinearLayout>(root, R.id.llIntentTags) ?: return@run
            missingId = R.id.llKeyPoints
            val llKeyPoints = ViewBindings.findChildViewById<LinearLayout>(root, R.id.llKeyPoints) ?: return@run
            missingId = R.id.tvIntentBody
            ViewBindings.findChildViewById<TextView>(root, R.id.tvIntentBody) ?: return@run
            missingId = R.id.tvRiskBody
            ViewBindings.findChildViewById<TextView>(root, R.id.tvRiskBody) ?: return@run
            missingId = R.id.tvSuggestions
            val tvSuggestions = ViewBindings.findChildViewById<TextView>(root, R.id.tvSuggestions) ?: return@run
            missingId = R.id.tvSummary
            val tvSummary = ViewBindings.findChildViewById<TextView>(root, R.id.tvSummary) ?: return@run
            missingId = R.id.tvYourPrompt
            val tvYourPrompt = ViewBindings.findChildViewById<TextView>(root, R.id.tvYourPrompt) ?: return@run
            _binding = ScrollListBinding(
                root as NestedScrollView,
                cardIntent,
                cardRisk,
                llKeyPoints,
                tvSuggestions,
                tvSummary,
                tvYourPrompt,
                1
            )
            return root
        }
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root takes no part in nested scrolling with any scrolling parent.
        binding.root.isNestedScrollingEnabled = false
        // Cancelled when the view is destroyed; each new view starts a fresh launcher.
        viewLifecycleOwner.lifecycleScope.launch { InputAnalysisLifecycleLauncher(this@InputAnalysisFragment).launch() }
    }
}
