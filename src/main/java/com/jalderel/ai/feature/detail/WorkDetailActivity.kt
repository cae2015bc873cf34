/*
 * Sets up the work detail screen. It builds one looping ExoPlayer bound to the player view and
 * wires six action clicks to ActionClickListener by index. It then starts three lifecycle
 * launchers and sends Init with the work id and create type from the intent, but only on a fresh
 * start. The player is unbound and released in onDestroy.
 */
package com.jalderel.ai.feature.detail

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.R
import com.jalderel.ai.spec.ai.ReportService
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.session.SessionService
import kotlinx.coroutines.launch

/**
 * Work (MV) detail, opened by ACTION_WORK_DETAIL with extras "work_id" and "create_type": plays the
 * video and offers like, share, download, remix and report.
 */
class WorkDetailActivity : AppCompatActivity() {

    val store: WorkDetailStore by viewModels(
        ActivityCreationExtrasProvider(this),
        ActivityViewModelFactoryProvider(this),
    )
    val viewModel: WorkDetailStore get() = store

    val discoverService: Lazy<DiscoverService> = lazy(DiscoverServiceProvider(this))
    val sessionService: Lazy<SessionService> = lazy(SessionServiceProvider(this))
    val reportService: Lazy<ReportService> = lazy(ReportServiceProvider(this))
    /**
     * Read from the intent on first access; the cast throws if the extra is missing or is not a
     * String.
     */
    val workIdLazy: Lazy<String> = lazy { IntentExtraSupplier(this, 0).invoke() as String }
    val createTypeLazy: Lazy<String> = lazy { IntentExtraSupplier(this, 1).invoke() as String }

    lateinit var binding: WorkDetailBinding
    /**
     * Non-null from onCreate until onDestroy releases it; playbackController exposes it as a
     * Player.
     */
    var player: ExoPlayer? = null
    val playbackController: Player? get() = player
    var currentVideoUrl: String? = null
    var videoReady = false
    var playStartSent = false

    fun store(): WorkDetailStore = store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_detail)
        binding = WorkDetailBinding(findViewById(R.id.work_detail_root))
        player = ExoPlayer.Builder(this).build().also {
            // REPEAT_MODE_ONE loops the single video, and playWhenReady starts it as soon as it is
            // ready.
            it.repeatMode = Player.REPEAT_MODE_ONE
            it.playWhenReady = true
            it.addListener(PlaybackStateListener(this))
            binding.playerView.player = it
        }
        binding.btnBack.setOnClickListener(ActionClickListener(this, 0))
        binding.btnLike.setOnClickListener(ActionClickListener(this, 1))
        binding.btnShare.setOnClickListener(ActionClickListener(this, 2))
        binding.btnDownload.setOnClickListener(ActionClickListener(this, 3))
        binding.btnRemix.setOnClickListener(ActionClickListener(this, 4))
        binding.rightView.setOnClickListener(ActionClickListener(this, 5))

        lifecycleScope.launch { WorkDetailStateLifecycleLauncher(this@WorkDetailActivity).run() }
        lifecycleScope.launch { WorkDetailSideEffectsLifecycleLauncher(this@WorkDetailActivity).run() }
        lifecycleScope.launch { WorkDetailStateCollectorLauncher(this@WorkDetailActivity).run() }
        // Init is sent only when there is no saved state; after recreation, the retained store
        // keeps what it already has.
        if (savedInstanceState == null) {
            store.send(WorkDetailUserIntent.Init(workIdLazy.value, createTypeLazy.value))
        }
    }

    fun onBackClick() = finish()

    override fun onDestroy() {
        // The view is detached before release so that it does not keep a released player.
        binding.playerView.player = null
        player?.release()
        player = null
        super.onDestroy()
    }
}
