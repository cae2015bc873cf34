/*
 * Inflates the creative brief stage layout and checks its required child views one at a time in a
 * fixed order. It wraps the views it finds in a ScrollListBinding, which is held only while the
 * view exists. The view model is created on first access from CreativeBriefViewModelProvider. Once
 * the view is created, nested scrolling is turned off on the root, and work is launched on the
 * view lifecycle scope.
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
import app.binding.ScrollListBinding
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import adaptive.BackBehavior

class CreativeBriefFragment : AdaptiveBaseFragment() {
    /**
     * Non-null only from the end of onCreateView until onDestroyView, so the binding!! in
     * onViewCreated relies on that order.
     */
    internal var binding: ScrollListBinding? = null
    /**
     * NONE skips synchronization, so the first access must not race between threads.
     */
    val viewModel: MvAgentGenerationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        CreativeBriefViewModelProvider { CreativeBriefActivityProvider() }
    }

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_mv_stage_creative_brief, container, false)
        // Tracks the view id reported if a required child is missing
        var missingId = R.id.llEntityCarriers
        // Each lookup runs only if the previous one succeeded, and missingId is moved forward
        // before it, so the exception names the first absent view in this order.
        val llEntityCarriers = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llEntityCarriers)
        if (llEntityCarriers != null) {
            missingId = R.id.llMovementOutline
            val llMovementOutline = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llMovementOutline)
            if (llMovementOutline != null) {
                missingId = R.id.llVisualAnchors
                val llVisualAnchors = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llVisualAnchors)
                if (llVisualAnchors != null) {
                    missingId = R.id.sectionColorPaletteCB
                    // This section is only checked for presence and is not passed to the binding.
                    if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.sectionColorPaletteCB) != null) {
                        missingId = R.id.tvAestheticLane
                        val tvAestheticLane = ViewBindings.findChildViewById<TextView>(view, R.id.tvAestheticLane)
                        if (tvAestheticLane != null) {
                            missingId = R.id.tvCoreDrive
                            val tvCoreDrive = ViewBindings.findChildViewById<TextView>(view, R.id.tvCoreDrive)
                            if (tvCoreDrive != null) {
                                missingId = R.id.tvMoviePremise
                                val tvMoviePremise = ViewBindings.findChildViewById<TextView>(view, R.id.tvMoviePremise)
                                if (tvMoviePremise != null) {
                                    // The cast assumes the layout root is a NestedScrollView,
                                    // otherwise a ClassCastException is thrown here instead of the
                                    // missing-view error.
                                    val rootView = view as NestedScrollView
                                    binding =
                                        ScrollListBinding(
                                            rootView,
                                            llEntityCarriers,
                                            llMovementOutline,
                                            llVisualAnchors,
                                            tvAestheticLane,
                                            tvCoreDrive,
                                            tvMoviePremise,
                                            0,
                                        )
                                    return rootView
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, and getResourceName turns the id into a
        // readable resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the old view tree be collected while the fragment instance
        // itself stays alive.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops this scroll view from sending nested scroll events to a scrolling parent.
        binding!!.root.isNestedScrollingEnabled = false

        // The job belongs to the view lifecycle, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { CreativeBriefLifecycleCollector() }
    }
}
