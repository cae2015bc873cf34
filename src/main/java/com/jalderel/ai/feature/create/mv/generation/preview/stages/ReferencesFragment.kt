/*
 * Shows the references stage as a list of cards inside a NestedScrollView, sharing
 * MvAgentGenerationViewModel with the activity. onCreateView checks the layout and keeps the root
 * and the list in a ScrollRecyclerBinding. onViewCreated configures the list, fills it with two
 * placeholder cards from demoReferenceCards and then starts ReferencesFlowCollector in the view
 * lifecycle scope. The binding exists only between onCreateView and onDestroyView.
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
import kotlinx.coroutines.launch
import app.quadavik.ui.ReferenceCardAdapter
import app.quadavik.ui.ReferenceCardItem

class ReferencesFragment : AdaptiveBaseFragment() {

  /**
   * Shared with the activity's other fragments through requireActivity(); it is created on first
   * access, without locking.
   */
  internal val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(requireActivity())[MvAgentGenerationViewModel::class.java]
  }

  private var binding: ScrollRecyclerBinding? = null

  /**
   * The getter returns PROCEED with no condition.
   */
  override val backPressPolicy: BackBehavior
    get() = BackBehavior.PROCEED

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_mv_stage_references, container, false)
    // Id of the view that is looked up, reported if it is missing.
    var missingId = R.id.btnRefModify
    // btnRefModify is only checked for presence and is not kept in the binding. rvReferences is
    // checked next, and missingId always names the first view that was absent.
    if (ViewBindings.findChildViewById<TextView>(view, R.id.btnRefModify) != null) {
      missingId = R.id.rvReferences
      val rvReferences = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvReferences)
      if (rvReferences != null) {
        // This cast throws ClassCastException if the layout root is not a NestedScrollView.
        val root = view as NestedScrollView
        binding = ScrollRecyclerBinding(root, rvReferences, 0)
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

    // A card tap opens the reference image dialog (SwitchLambda 9).
    val adapter = ReferenceCardAdapter { item -> com.jalderel.ai.SwitchLambda(this, 9)((item as ReferenceCardItem).index) }
    // A null itemAnimator turns off row change animations, setHasFixedSize(false) lets the list
    // resize with its content, and OVER_SCROLL_NEVER removes the overscroll effect.
    binding!!.list.apply {
      layoutManager = LinearLayoutManager(requireContext())
      this.adapter = adapter
      setHasFixedSize(false)
      itemAnimator = null
      addItemDecoration(OptionSpacingDecoration(18, 3))
      overScrollMode = View.OVER_SCROLL_NEVER
    }

    // The two demo cards show first; each references emission replaces the whole list.
    adapter.submitList(demoReferenceCards())
    // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed and cannot
    // outlive the binding.
    viewLifecycleOwner.lifecycleScope.launch {
      ReferencesFlowCollector(adapter)
    }
  }

  /**
   * Builds two placeholder cards with indexes 1 and 2 and labels from string resources; tapping
   * the first card passes index 1 to the card callback.
   */
  fun demoReferenceCards(): List<ReferenceCardItem> {
    return listOf(
      ReferenceCardItem(
        "ref_demo_1",
        1,
        getString(R.string.reference_images_card1_label),
        false,
        null,
      ),
      ReferenceCardItem(
        "ref_demo_2",
        2,
        getString(R.string.reference_images_card2_label),
        true,
        null,
      ),
    )
  }
}
