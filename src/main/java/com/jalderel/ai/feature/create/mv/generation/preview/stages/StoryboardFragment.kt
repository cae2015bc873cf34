/*
 * Shows the storyboard stage as a list of frame cards inside a NestedScrollView, backed by the
 * activity-shared MvAgentGenerationViewModel. onViewCreated configures the list, submits two
 * placeholder frames from demoSceneCards and starts two coroutines in the view lifecycle scope.
 * The first is StoryboardLifecycleCollector with the adapter. The second watches the clips of
 * uiStateFlow and rebinds every row when they change. Both stop when the view is destroyed.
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
import app.binding.ScrollRecyclerBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.creative.OptionSpacingDecoration
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.quadavik.ui.StoryboardFrameAdapter
import app.quadavik.ui.StoryboardFrameItem

class StoryboardFragment : AdaptiveBaseFragment() {

  private val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(requireActivity())[MvAgentGenerationViewModel::class.java]
  }

  /**
   * Public read of the lazy delegate; the first read resolves the ViewModel from the activity.
   */
  val viewModel: MvAgentGenerationViewModel
    get() = viewModelDelegate.value

  private var binding: ScrollRecyclerBinding? = null

  override val backPressPolicy: BackBehavior
    get() = BackBehavior.PROCEED

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_mv_stage_storyboard, container, false)
    // Id of the view that is looked up, reported if it is missing.
    var missingId = R.id.btnFrameSelect
    // btnFrameSelect is only checked for presence and is not kept. rvFrames is checked next and
    // becomes the binding's list.
    if (ViewBindings.findChildViewById<TextView>(view, R.id.btnFrameSelect) != null) {
      missingId = R.id.rvFrames
      val rvFrames = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvFrames)
      if (rvFrames != null) {
        val root = view as NestedScrollView
        binding = ScrollRecyclerBinding(root, rvFrames, 1)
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
    binding!!.root.isNestedScrollingEnabled = false

    // A frame tap opens its dialog (SwitchLambda 10); the thumbs send feedback (FastWorkspaceLambda 1).
    val adapter = StoryboardFrameAdapter(
      onFrameClick = com.jalderel.ai.SwitchLambda(this, 10),
      onFeedback = com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceLambda(this, 1)
    )
    binding!!.list.apply {
      layoutManager = LinearLayoutManager(requireContext())
      this.adapter = adapter
      setHasFixedSize(false)
      itemAnimator = null
      addItemDecoration(OptionSpacingDecoration(18, 3))
      overScrollMode = View.OVER_SCROLL_NEVER
    }

    adapter.submitList(demoSceneCards())

    // Separate launches, so the collector and the clips watcher run concurrently.
    viewLifecycleOwner.lifecycleScope.launch {
      StoryboardLifecycleCollector(adapter)
    }

    viewLifecycleOwner.lifecycleScope.launch {
      // map plus distinctUntilChanged drops emissions whose clips equal the previous ones, so a
      // state change that leaves clips equal causes no refresh. collectLatest cancels a running
      // block when a newer value arrives.
      viewModel.uiStateFlow.map { it.clips }.distinctUntilChanged().collectLatest {
        // Safe calls because the binding is nulled in onDestroyView; notifyDataSetChanged rebinds
        // all rows without submitting a new list.
        binding?.list?.adapter?.notifyDataSetChanged()
      }
    }
  }

  /**
   * Two placeholder frames with indexes 1 and 2, labels from string resources and both trailing
   * fields null.
   */
  fun demoSceneCards(): List<StoryboardFrameItem> {
    return listOf(
      StoryboardFrameItem(
        "scene_demo_1",
        1,
        getString(R.string.storyboard_scene_1),
        false,
        null,
        null,
      ),
      StoryboardFrameItem(
        "scene_demo_2",
        2,
        getString(R.string.storyboard_scene_2),
        true,
        null,
        null,
      ),
    )
  }
}
