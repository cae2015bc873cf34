package com.jalderel.ai.feature.create.onbeat.generation.stages

import org.koin.androidx.viewmodel.ext.android.activityViewModel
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalderel.ai.R
import com.jalderel.ai.databinding.FragmentOnbeatMusicMatchingBinding
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import app.quadavik.ui.SuccessState

/**
 * Step 1 of the onbeat flow — "Music Matching".
 *
 * Shows a player preview of the music clip and a vertical segment list.
 * Footer surfaces a 3-step bar (Step 1 active) + a single "Confirm" CTA.
 */
class MusicMatchingFragment : AdaptiveBaseFragment() {

    @get:JvmName("getViewModel") internal val viewModel: OnbeatGenerationViewModel by activityViewModel()

    /**
     * Held by the fragment rather than the view, so the same adapter is reattached when the view
     * is recreated.
     */
    internal val segmentAdapter = SegmentAdapter(com.jalderel.ai.SwitchLambda(this, 16))

    internal var binding: FragmentOnbeatMusicMatchingBinding? = null
    /** Last video URL handed to the player, so the same URL is not reloaded. */
    internal var currentVideo: String? = null
    internal fun store() = viewModel
    private var title: String? = null
    private var playerListener: Player.Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentOnbeatMusicMatchingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val player = viewModel.ensurePlayer(requireContext()).apply {
            // Overrides REPEAT_MODE_ONE, which GenerateMaterialsFragment sets on the player it
            // gets from ensurePlayer.
            repeatMode = Player.REPEAT_MODE_OFF
        }
        binding!!.playerView.player = player

        // The listener is attached to the VM-owned player and removed in
        // onDestroyView so it does not outlive this view.
        val listener = PlaybackDurationListener(player, this)
        player.addListener(listener)
        playerListener = listener

        binding!!.rvSegments.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = segmentAdapter
        }

        // Goes to the same destination as the Step 2 bar.
        binding!!.btnConfirm.setOnClickListener(MusicMatchingClickListener(this, 0))

        // Step bar — fixed "1 of 3" label + per-step active/inactive
        // backgrounds; tap navigates directly to the step's fragment.
        binding!!.footer.apply {
            labelStart.text = getString(R.string.onbeat_step_1_of_3)
            val ctx = requireContext()
            val active = ContextCompat.getDrawable(ctx, R.drawable.bg_onbeat_step_bar_active)
            val inactive = ContextCompat.getDrawable(ctx, R.drawable.bg_onbeat_step_bar_inactive)
            barStep1.background = active
            barStep2.background = inactive
            barStep3.background = inactive
            barStep1.setOnClickListener { /* already here */ }
            barStep2.setOnClickListener(MusicMatchingClickListener(this@MusicMatchingFragment, 2))
            barStep3.setOnClickListener(MusicMatchingClickListener(this@MusicMatchingFragment, 3))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    binding?.progressBar?.isVisible = state.segments !is SuccessState
                }
            }
        }
        // The segment list and the selected segment's video follow the view model's segments.
        viewLifecycleOwner.lifecycleScope.launch { ViewLifecycleCollector(this@MusicMatchingFragment)() }
    }

    override fun onResume() {
        super.onResume()
        // Auto-play only after the segments have loaded.
        if (viewModel.uiState.value.segments is SuccessState) {
            viewModel.player?.playWhenReady = true
        }
    }

    override fun onPause() {
        super.onPause()
        // The player outlives this view, so playback must stop here or it would continue after
        // leaving the screen.
        viewModel.player?.playWhenReady = false
    }

    override fun onDestroyView() {
        // Detach the listener and the player from the PlayerView.
        playerListener?.let { viewModel.player?.removeListener(it) }
        playerListener = null
        binding!!.playerView.player = null
        binding!!.rvSegments.adapter = null
        title = null
        super.onDestroyView()
        binding = null
    }
}
