/*
 * Shows a finished video in a Media3 ExoPlayer that is kept on the view model, so the player and
 * its loaded item survive this fragment's view being destroyed and rebuilt. onCreateView requires
 * twelve child views and wraps them in a WorkspaceBinding. onViewCreated creates the player on
 * first use, attaches it and a PlaybackViewBinder listener, sets the play and mute icons from the
 * player's state, wires the click listeners and starts three view-scoped coroutines.
 * progressTicker runs on the main handler from onResume until onPause, and onDestroyView detaches
 * ticker, listener and player before the binding is cleared.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.TickerRunnable
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import download.startDownload
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import kotlinx.coroutines.launch
import app.binding.WorkspaceBinding
import adaptive.BackBehavior

class FinalVideoFragment : AdaptiveBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws NullPointerException.
     */
    var _binding: WorkspaceBinding? = null
    internal val binding get() = _binding!!

    /**
     * Resolved once on first access without locking, so that first access must come from a single
     * thread.
     */
    val viewModel: MvAgentGenerationViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        FinalVideoViewModelResolver(this, FinalVideoActivityGetter(this))
    )

    /**
     * Bound to the main looper, so progressTicker runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Not kept across views: each new view reads it back from the shared player's volume in
     * onViewCreated.
     */
    var muted = false
    /**
     * Held so onDestroyView removes exactly the listener this view added, since the player
     * outlives the view.
     */
    var playerListener: PlaybackViewBinder? = null
    val progressTicker = TickerRunnable(this, 12)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_mv_stage_final_video, container, false)
        // Every child is required; the first one missing is reported by its id
        var missingId = R.id.btnDownload
        // A failed lookup leaves run through return@run with missingId naming that view and falls
        // through to the throw; if every view is found, onCreateView returns root from inside the
        // block.
        run {
            val btnDownload = ViewBindings.findChildViewById<TextView>(root, R.id.btnDownload) ?: return@run
            missingId = R.id.btnEdit
            val btnEdit = ViewBindings.findChildViewById<LinearLayout>(root, R.id.btnEdit) ?: return@run
            missingId = R.id.btnMaximize
            val btnMaximize = ViewBindings.findChildViewById<ImageView>(root, R.id.btnMaximize) ?: return@run
            missingId = R.id.btnMute
            val btnMute = ViewBindings.findChildViewById<ImageView>(root, R.id.btnMute) ?: return@run
            missingId = R.id.btnPlay
            val btnPlay = ViewBindings.findChildViewById<ImageView>(root, R.id.btnPlay) ?: return@run
            missingId = R.id.btnShare
            val btnShare = ViewBindings.findChildViewById<FrameLayout>(root, R.id.btnShare) ?: return@run
            missingId = R.id.composingOverlay
            val composingOverlay = ViewBindings.findChildViewById<LinearLayout>(root, R.id.composingOverlay) ?: return@run
            missingId = R.id.ivCoverThumb
            val ivCoverThumb = ViewBindings.findChildViewById<ImageView>(root, R.id.ivCoverThumb) ?: return@run
            missingId = R.id.playOverlay
            val playOverlay = ViewBindings.findChildViewById<FrameLayout>(root, R.id.playOverlay) ?: return@run
            missingId = R.id.playerView
            val playerView = ViewBindings.findChildViewById<PlayerView>(root, R.id.playerView) ?: return@run
            missingId = R.id.progressFill
            val progressFill = ViewBindings.findChildViewById<View>(root, R.id.progressFill) ?: return@run
            missingId = R.id.tvTime
            val tvTime = ViewBindings.findChildViewById<TextView>(root, R.id.tvTime) ?: return@run
            _binding = WorkspaceBinding(
                root as NestedScrollView,
                btnDownload,
                btnEdit,
                btnMaximize,
                btnMute,
                btnPlay,
                btnShare,
                composingOverlay,
                ivCoverThumb,
                playOverlay,
                playerView,
                progressFill,
                tvTime
            )
            return root
        }
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        // These removals run first, while binding is still set; the player lives in the view
        // model, so without them it would keep calling a listener and rendering into a destroyed
        // layout.
        handler.removeCallbacks(progressTicker)
        playerListener?.let { viewModel.player?.removeListener(it) }
        playerListener = null
        binding.playerView.player = null
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Only stops playback; onResume restarts the ticker but leaves playWhenReady false, so
        // playback does not resume by itself.
        viewModel.player?.playWhenReady = false
        handler.removeCallbacks(progressTicker)
    }

    override fun onResume() {
        super.onResume()
        handler.post(progressTicker)
    }

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    /** Puts the shared player back on this view's PlayerView, as after the fullscreen dialog. */
    fun setVideoAsset() {
        // Goes through _binding rather than binding, so a call while no view exists does nothing
        // instead of throwing.
        _binding?.playerView?.player = viewModel.player
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.isNestedScrollingEnabled = false
        val viewModel = viewModel
        val ctx: Context = requireContext()
        // The player lives in the view model and is created on first use
        var exo = viewModel.player
        if (exo == null) {
            // Built on the application context because the player is stored in the view model and
            // can outlive this fragment's views.
            val builder = ExoPlayer.Builder(ctx.applicationContext)
            // The true flag lets ExoPlayer manage audio focus for this movie-type audio.
            builder.setAudioAttributes(AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true)
            exo = builder.build()
            viewModel.player = exo
        }
        binding.playerView.player = exo
        val listener = PlaybackViewBinder(this, 0)
        exo.addListener(listener)
        playerListener = listener
        // The player may already be playing from an earlier view, so the overlay and play icon
        // follow its current state instead of assuming paused.
        binding.playOverlay.visibility = if (exo.isPlaying) View.GONE else View.VISIBLE
        binding.btnPlay.setImageResource(if (exo.isPlaying) R.drawable.ic_lucide_pause else R.drawable.ic_lucide_play)
        // A volume of zero counts as muted
        muted = exo.volume == 0.0f
        binding.btnMute.setImageResource(if (muted) R.drawable.ic_lucide_volume_x else R.drawable.ic_lucide_volume_2)
        // One listener instance serves the play overlay, play button and composing overlay, so all
        // three react alike; each other button gets its own variant number.
        val clickListener = FinalVideoClickListener(this, 0)
        binding.playOverlay.setOnClickListener(clickListener)
        binding.btnPlay.setOnClickListener(clickListener)
        binding.composingOverlay.setOnClickListener(clickListener)
        binding.btnMute.setOnClickListener(FinalVideoClickListener(this, 1))
        binding.btnMaximize.setOnClickListener(FinalVideoClickListener(this, 2))
        binding.btnEdit.setOnClickListener(FinalVideoClickListener(this, 3))
        binding.btnShare.setOnClickListener(FinalVideoClickListener(this, 4))
        binding.btnDownload.setOnClickListener(FinalVideoClickListener(this, 5))
        val viewModel2 = viewModel
        // All three coroutines are cancelled when the view is destroyed and relaunched with the
        // next view.
        viewLifecycleOwner.lifecycleScope.launch { runFinalVideoLifecycle() }
        viewLifecycleOwner.lifecycleScope.launch { FinalVideoLifecycleCollector() }
        viewLifecycleOwner.lifecycleScope.launch { FinalVideoStartCollector() }
    }

    companion object {
        // Loads the url into the shared player unless it is already the current item
        @JvmStatic
        fun applyVideoUrl(
            fragment: FinalVideoFragment,
            url: String
        ) {
            // Does nothing until onViewCreated has created the player. A repeated call with the
            // same URL keeps position and state; a new URL is loaded and prepared but left paused.
            val player = fragment.viewModel.player ?: return
            val current = player.currentMediaItem?.localConfiguration?.uri?.toString()
            if (current == url) return
            player.stop()
            player.clearMediaItems()
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.playWhenReady = false
        }

        @JvmStatic
        fun formatTime(
            fragment: FinalVideoFragment,
            ms: Long
        ): String {
            // Integer division drops milliseconds and minutes are never wrapped into hours: 125400
            // ms is 125 s, giving "2:05"; 3723000 ms gives "62:03".
            val totalSec = ms / 1000L
            // Negative input renders as "0:00": -1500 ms gives -1 s, which is raised to 0.
            val sec = if (totalSec < 0L) 0L else totalSec
            val m = sec / 60L
            val s = sec % 60L
            return "%d:%02d".format(m, s)
        }
    }

    fun downloadVideo(video: MvFinalVideo, destination: DownloadDestination) {
        // A blank URL returns without starting anything.
        if (video.videoUrl.isBlank()) return
        val ctx = requireContext()
        val ts = System.currentTimeMillis()
        // The current time in the name keeps repeated downloads of the same video from sharing a
        // file name.
        val fileName = "clipforge_${video.id}_${ts}.mp4"
        // The download runs in VideoDownloadService; its progress dialog follows the task id.
        val taskId = startDownload(ctx, video.videoUrl, fileName, true, video.id, destination)
        progress.showDownloadProgress(childFragmentManager, taskId, "mv_final_download_progress", null)
    }
}
