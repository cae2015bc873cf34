/*
 * Shows the style framework stage as a NestedScrollView of fixed text sections, filled from the
 * activity-shared MvAgentGenerationViewModel. onCreateView checks eight views, keeps the root and
 * four text views in a SubtitleTrack binding, and fails with the first missing id. onViewCreated
 * hands the fragment to StyleFrameworkCollector in the view lifecycle scope. The binding is
 * non-null only from onCreateView to onDestroyView.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import adaptive.BackBehavior
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.track.SubtitleTrack

class StyleFrameworkFragment : AdaptiveBaseFragment() {

  internal val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(requireActivity())[MvAgentGenerationViewModel::class.java]
  }

  override val backPressPolicy: BackBehavior
    get() = BackBehavior.PROCEED

  /**
   * Holds the root plus tvArtisticFrameworkBody, tvRationaleBody, tvStyleDescBody and
   * tvStyleDescTitle. It is internal, so code outside the class in this module can read it.
   */
  internal var binding: SubtitleTrack? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_mv_stage_style_framework, container, false)
    // Id of the view that is looked up, reported if it is missing.
    var missingId = R.id.rowColorPalette
    // Checked in this order: rowColorPalette, sectionAlts, tvArtisticFrameworkBody,
    // tvColorPaletteLabel, tvRationaleBody, tvStyleDescBody, tvStyleDescTitle, tvStyleName; four
    // of these are only checked for presence. Example: if the first five exist and tvStyleDescBody
    // is absent, missingId was just set to it, so the message names tvStyleDescBody.
    if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.rowColorPalette) != null) {
      missingId = R.id.sectionAlts
      if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.sectionAlts) != null) {
        missingId = R.id.tvArtisticFrameworkBody
        val tvArtisticFrameworkBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvArtisticFrameworkBody)
        if (tvArtisticFrameworkBody != null) {
          missingId = R.id.tvColorPaletteLabel
          if (ViewBindings.findChildViewById<TextView>(view, R.id.tvColorPaletteLabel) != null) {
            missingId = R.id.tvRationaleBody
            val tvRationaleBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvRationaleBody)
            if (tvRationaleBody != null) {
              missingId = R.id.tvStyleDescBody
              val tvStyleDescBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvStyleDescBody)
              if (tvStyleDescBody != null) {
                missingId = R.id.tvStyleDescTitle
                val tvStyleDescTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tvStyleDescTitle)
                if (tvStyleDescTitle != null) {
                  missingId = R.id.tvStyleName
                  if (ViewBindings.findChildViewById<TextView>(view, R.id.tvStyleName) != null) {
                    // This cast throws ClassCastException if the layout root is another view type.
                    val root = view as NestedScrollView
                    binding = SubtitleTrack(
                      root,
                      tvArtisticFrameworkBody,
                      tvRationaleBody,
                      tvStyleDescBody,
                      tvStyleDescTitle,
                      4
                    )
                    return root
                  }
                }
              }
            }
          }
        }
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Nulled after super so no views are held once the hierarchy is gone; the collector started in
    // onViewCreated is cancelled along with the view lifecycle.
    binding = null
  }

  override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    (binding!!.root as NestedScrollView).isNestedScrollingEnabled = false

    viewLifecycleOwner.lifecycleScope.launch {
      // The style framework texts follow the state (StageFlow 14, ScreenStateCollector kind 10).
      StyleFrameworkCollector(this@StyleFrameworkFragment).collectStyleFramework()
    }
  }
}
