/*
 * Shows the video clips stage as a list of clip cards. onCreateView builds the binding that
 * onViewCreated needs and onDestroyView clears. onViewCreated sets up the list with demo cards,
 * then collects the activity-shared ViewModel's state on the view lifecycle, handing the adapter
 * to the collector.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ScrollRecyclerBinding
import app.quadavik.ui.ClipCardAdapter
import app.quadavik.ui.ClipCardItem
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import adaptive.BackBehavior
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Video clips stage of the MV generation preview.
 */
class VideoClipsFragment : AdaptiveBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated dereferences it with !!.
     */
    var binding: ScrollRecyclerBinding? = null
    /**
     * Koin activity-scoped ViewModel, shared by fragments of the same activity; it is resolved on
     * the first read of value.
     */
    val viewModelLazy = activityViewModel<MvAgentGenerationViewModel>()

    override val backPressPolicy: BackBehavior = BackBehavior.PROCEED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mv_stage_video_clips, container, false)
        // Tracks which required view was not found, for the error message.
        var missingId = R.id.btnClipSelect
        // If the button or the list is absent, missingId holds the first absent one and the method
        // throws.
        if (ViewBindings.findChildViewById<TextView>(view, R.id.btnClipSelect) != null) {
            missingId = R.id.rvClips
            val rvClips = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvClips)
            if (rvClips != null) {
                // A root other than NestedScrollView throws ClassCastException here.
                val root = view as NestedScrollView
                binding = ScrollRecyclerBinding(root, rvClips, 2)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy while the fragment itself may live on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        b.root.isNestedScrollingEnabled = false

        // A card click passes the item's index to a handler built from this fragment.
        val adapter = ClipCardAdapter { SwitchLambda(this, 11)(it.index) }
        // Raw pixels, not converted from dp.
        val itemSpacingPx = 18
        val rv = b.list
        with(rv) {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
            this.adapter = adapter
            setHasFixedSize(false)
            // With no animator, list updates appear without change animations.
            itemAnimator = null
            addItemDecoration(com.jalderel.ai.feature.create.fast.creative.OptionSpacingDecoration(itemSpacingPx, 3))
            overScrollMode = android.view.View.OVER_SCROLL_NEVER
        }
        adapter.submitList(buildDemoClips())

        // Resolves the shared ViewModel before its state is collected.
        viewModelLazy.value
        // Tied to the view lifecycle, so collection stops when the view is destroyed and each new
        // view starts its own.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                VideoClipsCollectJob(this@VideoClipsFragment, adapter)
            }
        }
    }

    /**
     * Demo clip cards submitted before the ViewModel's clips are collected.
     */
    fun buildDemoClips(): List<ClipCardItem> =
        listOf(
            ClipCardItem("clip_demo_1", 1, getString(com.jalderel.ai.R.string.video_clips_video_1), false, null),
            ClipCardItem("clip_demo_2", 2, getString(com.jalderel.ai.R.string.video_clips_video_2), true, null),
        )
}
