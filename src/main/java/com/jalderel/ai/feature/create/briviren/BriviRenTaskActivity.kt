package com.jalderel.ai.feature.create.briviren

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskProgress
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import databinding.PhotoKaraokeTaskBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Tracks one photo karaoke task (extra "flow_uuid"): restores it from the local store or the
 * server, polls while it is queued or running and in the foreground, shows the four stages, and
 * once the video is ready plays it in the player sheet and offers download, open and retry.
 */
class BriviRenTaskActivity : AppCompatActivity() {
    lateinit var binding: PhotoKaraokeTaskBinding
    val service: BriviRenService by lazy(BriviRenServiceInjector(this))
    val localStore: BriviRenLocalStore by lazy(BriviRenLocalStoreInjector(this))
    val store: BriviRenTaskStore by lazy {
        ViewModelProvider(this, viewModelFactory { initializer { BriviRenTaskStore(service, localStore) } })[BriviRenTaskStore::class.java]
    }
    var taskJob: Job? = null
    var pollingJob: Job? = null

    @JvmField var player: ExoPlayer? = null
    @JvmField var isPlaybackReady = false
    @JvmField var hasPlaybackError = false
    @JvmField var playbackEnded = false
    @JvmField var playbackPaused = false
    /** The user closed the player sheet; it is not opened again by itself for the same video. */
    @JvmField var userDismissed = false
    /** The ready video already started once by itself. */
    @JvmField var autoPlayed = false
    /** The ready label got its gradient (it needs the label's laid-out width). */
    var readyStyled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhotoKaraokeTaskBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener(BriviRenClickListener(this, 0))
        binding.btnRetry.setOnClickListener(BriviRenClickListener(this, 1))
        binding.btnPrimaryAction.setOnClickListener(BriviRenClickListener(this, 2))
        binding.btnSecondaryAction.setOnClickListener(BriviRenClickListener(this, 3))
        binding.layoutPreviewResult.setOnClickListener(BriviRenClickListener(this, 4))
        binding.playerView.setOnClickListener(BriviRenClickListener(this, 5))
        binding.btnCloseSheet.setOnClickListener {
            userDismissed = true
            player?.pause()
            setSheetState(BriviRenSheetState.HIDDEN)
        }
        lifecycleScope.launch { launchStateCollector() }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { store.sideEffects.collect(BriviRenTaskCollector(this@BriviRenTaskActivity, 1)) }
        }
        lifecycleScope.launch { store.commands.collect(BriviRenTaskCollector(this@BriviRenTaskActivity, 2)) }
        if (savedInstanceState == null) {
            store.send(BriviRenTaskUserIntent.Open(intent.getStringExtra("flow_uuid").orEmpty()))
        }
    }

    override fun onStart() {
        super.onStart()
        store.send(BriviRenTaskUserIntent.Foreground)
    }

    override fun onStop() {
        store.send(BriviRenTaskUserIntent.Background)
        player?.pause()
        super.onStop()
    }

    override fun onDestroy() {
        pollingJob?.cancel()
        player?.release()
        player = null
        super.onDestroy()
    }

    suspend fun render(state: BriviRenTaskState) = BriviRenTaskCollector(this, 0).emit(state)
    suspend fun handleEffect(effect: Any?) = BriviRenTaskCollector(this, 1).emit(effect)
    suspend fun handleCommand(command: Any?) = BriviRenTaskCollector(this, 2).emit(command)

    suspend fun restoreTask(flowUuid: String) = FlowTaskRestorer(this, flowUuid).run()
    suspend fun queryTask(flowUuid: String) = FlowTaskSyncer(this, flowUuid).run()
    suspend fun retryTask(taskId: String) = TaskRetryer(this, taskId).run()

    /** (Re)starts the foreground polling loop; one loop at a time. */
    fun startPolling() {
        pollingJob?.cancel()
        pollingJob = lifecycleScope.launch { TaskStatusPollingCoroutine.poll(this@BriviRenTaskActivity, this) }
    }

    /** A placeholder task for [flowUuid] while nothing is known about it yet. */
    fun fallbackTask(flowUuid: String) = BriviRenTask(
        taskId = "", flowUuid = flowUuid, runId = "", currentRunId = null, status = BriviRenTaskStatus.QUEUED,
        stage = null, message = null, attempt = 0, estimatedCredits = null, generationMode = null,
        progress = BriviRenTaskProgress(), imageUrls = emptyList(), audioUrl = null, finalVideoUrl = null, error = null,
    )

    /** Display fields the server leaves out are taken from the task saved when it was created. */
    fun applyLocalState(task: BriviRenTask): BriviRenTask {
        val local = localStore.loadTask(task.flowUuid) ?: return task
        return task.copy(
            title = task.title ?: local.title, musicName = task.musicName ?: local.musicName,
            musicArtist = task.musicArtist ?: local.musicArtist, durationLabel = task.durationLabel ?: local.durationLabel,
            sceneLabel = task.sceneLabel ?: local.sceneLabel, resolutionLabel = task.resolutionLabel ?: local.resolutionLabel,
            aspectRatio = task.aspectRatio ?: local.aspectRatio, coverUrl = task.coverUrl ?: local.coverUrl,
            feature = task.feature ?: local.feature, imageUrls = task.imageUrls.ifEmpty { local.imageUrls },
        )
    }

    /**
     * A server task as the screen shows it: an unknown flow becomes MISSING; the merged task is
     * saved, and a finished video's URL is kept for the next restore.
     */
    fun mapTask(task: BriviRenTask?): BriviRenTask {
        val flowUuid = store.state.value.flowUuid
        val merged = applyLocalState(task ?: fallbackTask(flowUuid).copy(status = BriviRenTaskStatus.MISSING))
        if (task != null) localStore.saveTask(merged)
        val url = merged.finalVideoUrl
        if (merged.status == BriviRenTaskStatus.COMPLETED && !url.isNullOrBlank()) localStore.saveResult(merged.flowUuid, url)
        return merged
    }

    /** Opens the player sheet and plays the ready video once, unless the user closed the sheet. */
    fun startPlayback() {
        val p = player ?: return
        if (userDismissed || autoPlayed) return
        autoPlayed = true
        setSheetState(BriviRenSheetState.EXPANDED)
        p.play()
        refreshPlaybackUi()
    }

    fun resumePlayback() {
        val p = player ?: return
        userDismissed = false
        playbackPaused = false
        setSheetState(BriviRenSheetState.EXPANDED)
        p.play()
        refreshPlaybackUi()
    }

    fun refreshPlaybackUi() {
        val p = player
        playbackEnded = p != null && p.playbackState == Player.STATE_ENDED
        playbackPaused = p != null && isPlaybackReady && !p.isPlaying && !playbackEnded
        binding.btnPlay.isVisible = playbackEnded || playbackPaused || hasPlaybackError
    }

    fun setSheetState(state: BriviRenSheetState) {
        binding.playerSheet.isVisible = state == BriviRenSheetState.EXPANDED
        if (state == BriviRenSheetState.HIDDEN) player?.pause()
    }

    /** Spins [view] (a loading glyph) or stops it; a spinning view is shown. */
    fun setSpinning(view: ImageView, spinning: Boolean) {
        if (spinning) {
            view.isVisible = true
            if (view.animation == null) {
                view.startAnimation(
                    RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                        duration = 1000L
                        repeatCount = Animation.INFINITE
                        interpolator = LinearInterpolator()
                    },
                )
            }
        } else {
            view.clearAnimation()
            view.visibility = View.GONE
        }
    }

    /** Paints the ready label with the app's gradient once it has a width. */
    fun styleReadyLabel() {
        val label = binding.tvReady
        val width = label.paint.measureText(label.text.toString()).coerceAtLeast(1f)
        label.paint.shader = android.graphics.LinearGradient(
            0f, 0f, width, 0f, intArrayOf(-12779694, -9338113), floatArrayOf(0.04684f, 0.76544f),
            android.graphics.Shader.TileMode.CLAMP,
        )
        label.invalidate()
        readyStyled = label.width > 0
    }
}

/** Whether the player sheet over the result is shown. */
enum class BriviRenSheetState { HIDDEN, EXPANDED }

/** What the result area shows. */
enum class BriviRenResultState { EMPTY_PROCESSING, EMPTY_FAILED, COMPLETED }
