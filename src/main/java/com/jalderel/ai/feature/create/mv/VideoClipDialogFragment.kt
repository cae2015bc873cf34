/*
 * Shows a full-screen dialog that pages through the video clips in the activity-shared
 * MvAgentGenerationViewModel's UI state. It plays the selected clip in an ExoPlayer and lets the
 * user edit its prompt and request regeneration. The clip list is re-read from uiState on every
 * access, so it always reflects the latest state. onCreateView builds the binding, and
 * onViewCreated then creates the player, wires the buttons and shows the clip chosen by the
 * 1-based index argument. showClip is the single place that refreshes the page text, prompt,
 * player media and duration. onDestroyView releases the player and clears the binding, so neither
 * may be used afterwards.
 */
package com.jalderel.ai.feature.create.mv

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.ai.VideoClip
import com.jalderel.ai.spec.ai.VideoClipStatus
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.quadavik.ui.SuccessState
import ui.ClipDialogBinding
import java.util.concurrent.TimeUnit

class VideoClipDialogFragment : DialogFragment() {

    companion object {
        /**
         * The argument holds a 1-based clip position, and onViewCreated subtracts 1 from it.
         */
        const val ARG_INDEX = "index"
    }

    /**
     * The view model is scoped to the host activity, so the dialog sees the same state as the
     * screen that opened it.
     */
    internal val viewModel by activityViewModel<MvAgentGenerationViewModel>()

    private var _binding: ClipDialogBinding? = null
    /**
     * Accessing this before onCreateView assigns _binding, or after onDestroyView clears it,
     * throws NullPointerException.
     */
    internal val binding get() = _binding!!

    /**
     * The player exists only between onViewCreated and onDestroyView, which is why every use goes
     * through a null-safe call.
     */
    private var player: ExoPlayer? = null
    internal var currentIndex = 0

    internal val clips: List<VideoClip> get() = getClips()

    private fun getClips(): List<VideoClip> {
        return viewModel.uiState.value.clips
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_video_clip, container, false)
        // Every required child is looked up in turn; missingId names the first one not found
        var missingId = R.id.btnClipDialogClose
        // Any failed lookup returns from run and skips building the binding, so control falls
        // through to the throw below. Only the path where every lookup succeeds returns the root.
        // Some views are checked here but not kept in the binding.
        run {
            val btnClipDialogClose = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.btnClipDialogDownload
            val btnClipDialogDownload = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.btnClipDialogModifyAll
            val btnClipDialogModifyAll = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.btnClipDialogNext
            val btnClipDialogNext = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.btnClipDialogPrev
            val btnClipDialogPrev = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.btnClipDialogRegen
            val btnClipDialogRegen = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.btnClipPlayControl
            val btnClipPlayControl = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.btnClipPlayOverlay
            val btnClipPlayOverlay = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.etClipDialogPrompt
            val etClipDialogPrompt = ViewBindings.findChildViewById<EditText>(view, missingId) ?: return@run
            missingId = R.id.icClipPlayControl
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.icClipPlayOverlay
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.modalContainer
            ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.playerView
            val playerView = ViewBindings.findChildViewById<PlayerView>(view, missingId) ?: return@run
            missingId = R.id.tvClipDialogPage
            ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.tvClipDialogStatus
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tvClipDialogTitle
            val tvClipDialogTitle = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tvClipPageText
            val tvClipPageText = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tvClipTime
            val tvClipTime = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.videoPreviewContainer
            ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            // The cast requires the inflated layout's root to be a ConstraintLayout, otherwise it
            // throws ClassCastException.
            _binding = ClipDialogBinding(
                view as ConstraintLayout,
                btnClipDialogClose,
                btnClipDialogDownload,
                btnClipDialogModifyAll,
                btnClipDialogNext,
                btnClipDialogPrev,
                btnClipDialogRegen,
                btnClipPlayControl,
                btnClipPlayOverlay,
                etClipDialogPrompt,
                playerView,
                tvClipDialogTitle,
                tvClipPageText,
                tvClipTime,
            )
            return binding.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * The dialog has no title bar and a transparent window background, so only the layout itself
     * is drawn.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        // The window is sized to fill the screen every time the dialog starts, and the transparent
        // background is reapplied here as well.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument is converted to a 0-based index. An argument of 3 gives index 2, and a
        // missing argument defaults to 1, giving 0. Values of 0 or less are clamped to 0. There is
        // no upper clamp here, but showClip copes with a past-the-end index through getOrNull.
        currentIndex = (arguments?.getInt(ARG_INDEX, 1) ?: 1) - 1
        if (currentIndex < 0) currentIndex = 0

        // The player must exist before showClip runs below, because showClip loads media into it.
        player = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = player

        // Click listeners
        binding.btnClipDialogClose.setOnClickListener { dismiss() }
        // Download is handed to VideoClipClickListener with action code 3. The other buttons use
        // inline lambdas.
        binding.btnClipDialogDownload.setOnClickListener(VideoClipClickListener(this, 3))
        binding.btnClipDialogPrev.setOnClickListener {
            val clips = getClips()
            // The guard prevents coerceIn(0, -1) from throwing when there are no clips. With 4
            // clips, Next from index 3 stays at 3.
            if (clips.isNotEmpty()) {
                currentIndex = (currentIndex - 1).coerceIn(0, clips.size - 1)
                showClip(currentIndex)
            }
        }
        binding.btnClipDialogNext.setOnClickListener {
            val clips = getClips()
            if (clips.isNotEmpty()) {
                currentIndex = (currentIndex + 1).coerceIn(0, clips.size - 1)
                showClip(currentIndex)
            }
        }
        binding.btnClipDialogModifyAll.setOnClickListener {
            Toast.makeText(requireContext(), getString(R.string.common_coming_soon), Toast.LENGTH_SHORT).show()
        }
        binding.btnClipDialogRegen.setOnClickListener {
            val clips = getClips()
            // A tap with no clip at the current index does nothing.
            val clip = clips.getOrNull(currentIndex) ?: return@setOnClickListener
            val editText = binding.etClipDialogPrompt
            val newPrompt = editText.text?.toString() ?: ""
            val serialNo = clip.serialNo
            // A clip without a positive serialNo is sent as its 1-based position, so index 0 sends
            // serial 1.
            val serial = if (serialNo > 0) serialNo else currentIndex + 1
            // The edited prompt is sent as a single item under the "clip_generation" step, and the
            // dialog closes without waiting for the result.
            viewModel.modifyStepResource(
                com.jalderel.ai.spec.agent.ModifyStepResourceParams(
                    "clip_generation",
                    listOf(
                        com.jalderel.ai.spec.agent.ResourceItem(serial, newPrompt)
                    ),
                )
            )
            dismiss()
        }

        // Prompt edit
        binding.etClipDialogPrompt.setOnClickListener {
            // This unlocks the prompt only until the next showClip call, which makes it
            // non-focusable again.
            binding.etClipDialogPrompt.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                setSelection(text?.length ?: 0)
            }
            val imm = requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.etClipDialogPrompt, InputMethodManager.SHOW_IMPLICIT)
        }

        // Play control
        binding.btnClipPlayControl.setOnClickListener { togglePlayback() }
        binding.btnClipPlayOverlay.setOnClickListener { togglePlayback() }

        showClip(currentIndex)
    }

    /**
     * showClip renders the page at index. The title and page counter always update, showing "—"
     * when there are no clips. The prompt, player and time only update when a clip exists at that
     * index, so a null clip leaves the previous prompt text and time in place.
     */
    internal fun showClip(index: Int) {
        val clips = getClips()
        val clip = clips.getOrNull(index)
        val total = clips.size

        // Page info
        binding.tvClipDialogTitle.text = getString(R.string.video_clip_dialog_title_fmt, index + 1)
        binding.tvClipPageText.text = if (total > 0) "${index + 1}/$total" else "—"

        // Clip details
        if (clip != null) {
            // Caption of the storyboard frame this clip belongs to
            val s = viewModel.uiState.value
            // If storyboard is not a SuccessState, there are no frames, and the prompt is cleared
            // to an empty caption.
            val storyboard = s.storyboard as? SuccessState<*>
            val frames = storyboard?.data as List<StoryboardFrame>? ?: emptyList()
            // The prompt shown is the caption of the storyboard frame whose id matches the clip's
            // frameId.
            val frame = frames.find { it.id == clip.frameId }
            binding.etClipDialogPrompt.setText(frame?.caption ?: "")
            // The play overlay is shown again for each newly shown clip, because the new media
            // does not start on its own.
            setOverlayHidden(false)

            val clipUrl = clip.videoUrl
            // Only READY clips with a non-blank URL are loaded. The stop and clear calls drop the
            // previous clip first, and playWhenReady false makes the new clip wait for a play tap.
            if (clip.status == VideoClipStatus.READY && clipUrl != null && clipUrl.isNotBlank()) {
                player?.apply {
                    stop(); clearMediaItems()
                    setMediaItem(MediaItem.fromUri(clipUrl))
                    prepare(); playWhenReady = false
                }
            } else {
                // A clip that is not ready clears the player, so the previous clip's video does
                // not remain on screen.
                player?.stop(); player?.clearMediaItems()
            }

            // Duration display
            if (clip.durationMs > 0) {
                // Shows minutes and seconds, e.g. 7500 ms gives "0:00 / 0:07". A duration of 0 or
                // less leaves the earlier text unchanged.
                val secs = TimeUnit.MILLISECONDS.toSeconds(clip.durationMs)
                binding.tvClipTime.text = "0:00 / ${secs / 60}:${(secs % 60).toString().padStart(2, '0')}"
            }
        }

        // Prompt stays read-only until tapped
        binding.etClipDialogPrompt.isFocusable = false
        binding.etClipDialogPrompt.isFocusableInTouchMode = false
    }

    /**
     * Either play button toggles playback and then syncs the overlay.
     */
    internal fun togglePlayback() {
        val p = player ?: return
        if (p.isPlaying) p.pause() else p.play()
        // Right after play() the player may still be buffering, so isPlaying can still be false
        // while playWhenReady is true, and either one hides the overlay. After pause() both are
        // false, so the overlay shows.
        setOverlayHidden(p.isPlaying || p.playWhenReady)
    }

    /**
     * GONE also removes the overlay from layout, not only from view.
     */
    private fun setOverlayHidden(hidden: Boolean) {
        binding.btnClipPlayOverlay.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the dialog leaves the foreground, and the overlay is shown so it
        // matches the paused player.
        player?.pause()
        setOverlayHidden(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released and nulled so later null-safe calls do nothing, and the binding
        // is dropped together with the view.
        player?.release()
        player = null
        _binding = null
    }
}
