/*
 * Shows the scene-planning stage as a scene list and a count text inside a NestedScrollView, with
 * MvAgentGenerationViewModel shared from the activity. onCreateView verifies both views and builds
 * a ScrollRecyclerTextBinding. onViewCreated configures the list and hands the adapter to
 * ScenePlanningLifecycleLauncher in the view lifecycle scope. Unlike the references and storyboard
 * stages, no placeholder rows are submitted first.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import adaptive.BackBehavior
import app.binding.ScrollRecyclerTextBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.creative.OptionSpacingDecoration
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.quadavik.ui.SceneCardAdapter

class ScenePlanningFragment : AdaptiveBaseFragment() {

  internal val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(requireActivity())[MvAgentGenerationViewModel::class.java]
  }

  override val backPressPolicy: BackBehavior
    get() = BackBehavior.PROCEED

  /**
   * Non-null only from onCreateView until onDestroyView; the !! uses in onViewCreated rely on
   * that.
   */
  internal var binding: ScrollRecyclerTextBinding? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val view = inflater.inflate(R.layout.fragment_mv_stage_scene_planning, container, false)
    // Id of the view that is looked up, reported if it is missing.
    var missingId = R.id.rvScenes
    // Checked in the order rvScenes, then tvScenesCount. If the list exists but the count text
    // does not, missingId has already moved on, so the message names tvScenesCount.
    val rvScenes = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvScenes)
    if (rvScenes != null) {
      missingId = R.id.tvScenesCount
      val tvScenesCount = ViewBindings.findChildViewById<TextView>(view, R.id.tvScenesCount)
      if (tvScenesCount != null) {
        val root = view as NestedScrollView
        binding = ScrollRecyclerTextBinding(root, rvScenes, tvScenesCount, 0)
        return root
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Turns off nested scrolling on the root; the list gets the same setting below, so neither
    // view takes part in a nested-scrolling chain.
    binding!!.root.isNestedScrollingEnabled = false

    val adapter = SceneCardAdapter(SceneCardAdapter.CREATOR)
    // With no item animator and setHasFixedSize(false), rows change without animation and the list
    // may resize as its content changes.
    binding!!.list.apply {
      layoutManager = LinearLayoutManager(requireContext())
      this.adapter = adapter
      setNestedScrollingEnabled(false)
      setHasFixedSize(false)
      itemAnimator = null
      addItemDecoration(OptionSpacingDecoration(8, 3))
      overScrollMode = View.OVER_SCROLL_NEVER
    }

    viewLifecycleOwner.lifecycleScope.launch {
      // No scenes submit an empty list, which clears the rows (StageFlowCollector stage 1).
      ScenePlanningLifecycleLauncher(this@ScenePlanningFragment, adapter).launch()
    }
  }

}
