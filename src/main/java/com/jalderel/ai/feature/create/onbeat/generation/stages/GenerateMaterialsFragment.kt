package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.Player
import androidx.navigation.fragment.findNavController
import com.jalderel.ai.R
import com.jalderel.ai.databinding.FragmentOnbeatGenerateMaterialsBinding
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.quadavik.ui.SuccessState

/**
 * Step 2 of the onbeat flow — "Generate Materials".
 *
 * Previews the generated video in a looping player and lets the user either
 * regenerate or use the video.
 *
 * Footer: step bar "2 of 3", with Step 2 highlighted; tapping a step navigates
 * to that step's fragment.
 */
class GenerateMaterialsFragment : AdaptiveBaseFragment() {

    /**
     * The player is created and owned by this view model, not the fragment, so it outlives this
     * view; this screen only attaches to it and detaches from it.
     */
    internal val viewModel: OnbeatGenerationViewModel by activityViewModel()

    /**
     * Nullable because the fragment outlives its view; set in onCreateView and cleared at the end
     * of onDestroyView.
     */
    @JvmField internal var binding: FragmentOnbeatGenerateMaterialsBinding? = null
    private var playerListener: Player.Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentOnbeatGenerateMaterialsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loop the preview clip.
        val player = viewModel.ensurePlayer(requireContext())
        // Set on every view creation because MusicMatchingFragment sets REPEAT_MODE_OFF on the
        // player it gets from ensurePlayer.
        player.repeatMode = Player.REPEAT_MODE_ONE
        binding!!.playerView.player = player

        // Hide the player's black shutter once playback is ready. The listener
        // lives with the VM-owned player; removed in onDestroyView.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_READY) {
                    // Safe call because the binding is nulled in onDestroyView.
                    binding?.playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
                    // The material's cover stands in until the first frame.
                    GenerateMaterialsHideListener(this@GenerateMaterialsFragment).onReady()
                }
            }
        }
        player.addListener(listener)
        // Kept so onDestroyView removes this exact instance.
        playerListener = listener

        binding!!.btnRegenerate.setOnClickListener {
            RegenerateViewConfirmDialogFragment().show(childFragmentManager, RegenerateViewConfirmDialogFragment.TAG)
        }
        // Stage switches go through the view model's wizard stage, which the preview host shows.
        binding!!.btnUseVideo.setOnClickListener(StageClickListener(this, 1))

        // Step bar — Step 2 highlighted; tap to navigate to the step's fragment.
        binding!!.footer.apply {
            labelStart.text = getString(R.string.onbeat_step_2_of_3)
            val ctx = requireContext()
            val active = ContextCompat.getDrawable(ctx, R.drawable.bg_onbeat_step_bar_active)
            val inactive = ContextCompat.getDrawable(ctx, R.drawable.bg_onbeat_step_bar_inactive)
            // Steps 1 and 2 active; Step 3 not yet.
            barStep1.background = active
            barStep2.background = active
            barStep3.background = inactive
            barStep1.setOnClickListener(StageClickListener(this@GenerateMaterialsFragment, 2))
            barStep2.setOnClickListener { /* already here */ }
            barStep3.setOnClickListener(StageClickListener(this@GenerateMaterialsFragment, 4))
        }

        // Runs on every view creation, including a return to this screen.
        viewModel.kickGenerationIfIdle()

        viewLifecycleOwner.lifecycleScope.launch { startCollectMaterialsJob() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, refreshing the progress bar.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    binding?.progressBar?.isVisible = state.material !is SuccessState
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto-play only once the material has loaded; until then the progress bar covers the
        // player.
        if (viewModel.uiState.value.material is SuccessState) {
            viewModel.player?.playWhenReady = true
        }
    }

    override fun onPause() {
        super.onPause()
        // The player outlives the view, so it would keep playing in the background unless paused
        // here.
        viewModel.player?.playWhenReady = false
    }

    override fun onDestroyView() {
        // Remove the listener and detach the player before the binding is nulled, since both are
        // reached through it.
        playerListener?.let { viewModel.player?.removeListener(it) }
        playerListener = null
        binding!!.playerView.player = null
        super.onDestroyView()
        binding = null
    }
}
