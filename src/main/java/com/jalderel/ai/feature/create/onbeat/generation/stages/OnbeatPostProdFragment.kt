/*
 * Runs the post-production stage screen of the onbeat flow: it builds its view binding by hand,
 * attaches the activity-scoped player to the inline PlayerView and wires the controls. Preview
 * URIs from the view model's uiState go through syncPlayerSource, which reloads the player only
 * when the URI changes. A 200 ms main-thread loop keeps the progress bar and time label current
 * while the player plays. The loop starts in onResume and is removed in onPause and onDestroyView.
 * The binding is set in onCreateView, used from onViewCreated on, and cleared as the last step of
 * onDestroyView. The download-complete receiver is registered only between onResume and onPause.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings
import app.binding.TrackPanelBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.preview.stages.PlaybackViewBinder
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import app.track.SubtitleTrack as StepFooterBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnbeatPostProdFragment : AdaptiveBaseFragment() {
    /**
     * The view model belongs to the activity, so it and its player are shared with the
     * other stages and outlive this fragment's view.
     */
    val viewModel: OnbeatGenerationViewModel by viewModel(
        ownerProducer = { requireActivity() }
    )
    /**
     * Non-null only from onCreateView until the end of onDestroyView; callers that use binding!!
     * must stay inside that window, while the progress code checks for null instead.
     */
    @JvmField internal var binding: TrackPanelBinding? = null
    /**
     * Kept so onDestroyView can remove it from the shared player, which outlives this view and
     * would otherwise keep holding a listener built around this fragment.
     */
    private var playerListener: PlaybackViewBinder? = null
    internal var wasPlaying: Boolean = false
    /**
     * Bound to the main looper because the progress loop touches views.
     */
    @JvmField internal val handler = Handler(Looper.getMainLooper())
    private val downloadReceiver = DownloadCompleteReceiver()

    /**
     * Reposts itself every 200 ms only while the player is playing; once playback stops, the loop
     * ends until the runnable is posted again, as onResume does.
     */
    internal val progressRunnable: Runnable =
        Runnable {
            // When there is no view or no player yet, the runnable returns without reposting, so
            // the loop stops.
            if (binding == null) return@Runnable
            val player = viewModel.player ?: return@Runnable
            updateProgress(player)
            if (player.isPlaying) {
                handler.postDelayed(progressRunnable, 200)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_onbeat_stage_postprod, container, false)
        // Every required child is looked up in turn; the first one missing is reported by its id.
        var missingId = R.id.actionBar
        // Each lookup leaves the run block on null, with missingId still naming the view that
        // failed; on success the function returns root from inside the block, so the code after it
        // runs only on failure.
        run {
            val actionBar = ViewBindings.findChildViewById<LinearLayout>(view, R.id.actionBar) ?: return@run
            missingId = R.id.btnDownload
            val btnDownload = ViewBindings.findChildViewById<LinearLayout>(view, R.id.btnDownload) ?: return@run
            missingId = R.id.btnMaximize
            val btnMaximize = ViewBindings.findChildViewById<ImageView>(view, R.id.btnMaximize) ?: return@run
            missingId = R.id.btnMute
            val btnMute = ViewBindings.findChildViewById<ImageView>(view, R.id.btnMute) ?: return@run
            missingId = R.id.btnPlay
            val btnPlay = ViewBindings.findChildViewById<ImageView>(view, R.id.btnPlay) ?: return@run
            missingId = R.id.btnShare
            val btnShare = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btnShare) ?: return@run
            missingId = R.id.composingOverlay
            val composingOverlay = ViewBindings.findChildViewById<LinearLayout>(view, R.id.composingOverlay) ?: return@run
            missingId = R.id.controlsRow
            val controlsRow = ViewBindings.findChildViewById<LinearLayout>(view, R.id.controlsRow) ?: return@run
            missingId = R.id.footer
            val footerView = ViewBindings.findChildViewById<View>(view, R.id.footer) ?: return@run
            val footer = StepFooterBinding.bind(footerView)
            missingId = R.id.ivCoverThumb
            val ivCoverThumb = ViewBindings.findChildViewById<ImageView>(view, R.id.ivCoverThumb) ?: return@run
            missingId = R.id.playOverlay
            val playOverlay = ViewBindings.findChildViewById<FrameLayout>(view, R.id.playOverlay) ?: return@run
            missingId = R.id.playerView
            val playerView = ViewBindings.findChildViewById<PlayerView>(view, R.id.playerView) ?: return@run
            missingId = R.id.previewRow
            // These four views are required in the layout but are not passed to the binding.
            ViewBindings.findChildViewById<LinearLayout>(view, R.id.previewRow) ?: return@run
            missingId = R.id.progressBar
            ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar) ?: return@run
            missingId = R.id.progressFill
            val progressFill = ViewBindings.findChildViewById<View>(view, R.id.progressFill) ?: return@run
            missingId = R.id.tvComposing
            ViewBindings.findChildViewById<TextView>(view, R.id.tvComposing) ?: return@run
            missingId = R.id.tvPreviewMode
            ViewBindings.findChildViewById<TextView>(view, R.id.tvPreviewMode) ?: return@run
            missingId = R.id.tvTime
            val tvTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvTime) ?: return@run
            // The cast requires the layout root to be a LinearLayout; any other root throws
            // ClassCastException.
            val root = view as LinearLayout
            binding =
                TrackPanelBinding(
                    root,
                    actionBar,
                    btnDownload,
                    btnMaximize,
                    btnMute,
                    btnPlay,
                    btnShare,
                    composingOverlay,
                    controlsRow,
                    footer,
                    ivCoverThumb,
                    playOverlay,
                    playerView,
                    progressFill,
                    tvTime,
                )
            return root
        }
        // getResourceName turns the numeric id into a readable resource name for the error
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Order matters: stop the loop, detach the listener and unbind the PlayerView while binding is
     * still set, since binding!! would throw once it is nulled after super.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(progressRunnable)
        playerListener?.let { viewModel.player?.removeListener(it) }
        playerListener = null
        // Only the view lets go of the player; the player itself stays with the view model for the
        // other stages.
        binding!!.playerView.player = null
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pausing through playWhenReady keeps the loaded item and position, so a later resume
        // continues from the same spot.
        viewModel.player?.playWhenReady = false
        handler.removeCallbacks(progressRunnable)
        // The receiver may not be registered; a failure here is ignored.
        runCatching {
            requireContext().unregisterReceiver(downloadReceiver)
        }
    }

    override fun onResume() {
        super.onResume()
        // The download-complete broadcast is sent by the system download manager from outside this
        // app, hence the exported flag.
        ContextCompat.registerReceiver(
            requireContext(),
            downloadReceiver,
            IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED,
        )
        // Gives one immediate progress update; the loop continues only if the player is already
        // playing.
        handler.post(progressRunnable)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // ensurePlayer returns a non-null player, so the later calls need no null checks, unlike
        // the nullable viewModel.player used elsewhere.
        val player = viewModel.ensurePlayer(requireContext())
        binding!!.playerView.player = player

        val listener = PlaybackViewBinder(this, 1)
        player.addListener(listener)
        playerListener = listener

        // The shared player may already be playing when the view is recreated, so the icon and
        // overlay start from its real state.
        updatePlayOverlay(player.isPlaying)
        updatePlayPauseButton(player.isPlaying)
        setupControls()

        // Shows the step text and marks all three footer bars active with the same drawable.
        binding!!.footer.tvComposing.text = getString(R.string.onbeat_step_3_of_3)
        val activeBg = ContextCompat.getDrawable(requireContext(), R.drawable.bg_onbeat_step_bar_active)
        binding!!.footer.barTimes.background = activeBg
        binding!!.footer.barSpans.background = activeBg
        binding!!.footer.barExecutorRef.background = activeBg

        // Runs for the whole view lifetime, not only while started; every emission with a preview
        // URI is passed on, and repeated URIs are ignored by syncPlayerSource.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                state.lastKnownPreviewUri?.let { syncPlayerSource(it) }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch { startCollectPostProdJob() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted each time the view is started
            // again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loading.collect(OnbeatLoadingStateCollector(this@OnbeatPostProdFragment))
            }
        }
    }

    private fun updateProgress(player: ExoPlayer) {
        if (binding == null) return
        val positionMs = player.currentPosition
        val durationMs = player.duration
        // Before a duration is known the player reports a negative value, so the fraction stays 0;
        // e.g. 30000 ms of 120000 ms gives 0.25.
        val fraction = if (durationMs > 0) positionMs.toFloat() / durationMs else 0f

        // Reassigning the params makes the view request a new layout, so the new weight takes
        // effect.
        binding!!.progressFill.layoutParams =
            (binding!!.progressFill.layoutParams as LinearLayout.LayoutParams).apply {
                weight = fraction
            }

        binding!!.tvTime.text = formatTime(positionMs)
    }

    private fun setupControls() {
        // The same listener, index 0, is shared by the overlay, the play icon and the controls
        // row, so all three trigger the same action.
        val togglePlay = OnbeatPostProdClickListener(this, 0)

        binding!!.playOverlay.setOnClickListener(togglePlay)
        binding!!.ivPlay.setOnClickListener(togglePlay)
        binding!!.controlsRow.setOnClickListener(togglePlay)

        binding!!.ivMaximize.setOnClickListener(OnbeatPostProdClickListener(this, 2))
        binding!!.ivVolume.setOnClickListener(OnbeatPostProdClickListener(this, 1))
        binding!!.btnShare.setOnClickListener(OnbeatPostProdClickListener(this, 3))
        binding!!.btnDownload.setOnClickListener(OnbeatPostProdClickListener(this, 4))

        binding!!.footer.barTimes.setOnClickListener(OnbeatPostProdClickListener(this, 5))
        binding!!.footer.barSpans.setOnClickListener(OnbeatPostProdClickListener(this, 6))
        binding!!.footer.barExecutorRef.setOnClickListener(OnbeatPostProdClickListener(this, 7))
    }

    internal fun updatePlayPauseButton(isPlaying: Boolean) {
        val iconRes = if (isPlaying) R.drawable.ic_lucide_pause else R.drawable.ic_lucide_play
        binding!!.ivPlay.setImageResource(iconRes)
    }

    internal fun updatePlayOverlay(isPlaying: Boolean) {
        // The overlay shows while paused and hides during playback.
        binding!!.playOverlay.visibility =
            if (isPlaying) View.GONE else View.VISIBLE
    }

    /** Reattaches the shared player to the inline view after the fullscreen dialog closes. */
    internal fun restorePlayerView() {
        // Does nothing when the view is already gone, because binding is read with a null check.
        binding?.playerView?.player = viewModel.player
    }

    /**
     * Compares the current item's URI as a string; only on a change does it stop, clear, load the
     * new item and prepare it paused, so a repeated URI keeps the current position.
     */
    internal fun syncPlayerSource(uri: String) {
        val player = viewModel.player ?: return
        val currentUri = player.currentMediaItem?.localConfiguration?.uri?.toString()
        if (currentUri == uri) return
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.playWhenReady = false
    }

    /**
     * Whole seconds, clamped at zero and never rolled into hours: 125400 ms gives "2:05", 3725000
     * ms gives "62:05", a negative value gives "0:00".
     */
    fun formatTime(millis: Long): String {
        val totalSeconds = (millis / 1000).coerceAtLeast(0L)
        val m = totalSeconds / 60
        val s = totalSeconds % 60
        return "%d:%02d".format(m, s)
    }
}
