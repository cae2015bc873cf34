/*
 * Shows a fullscreen, frameless dialog that borrows the shared player from the parent preview's
 * FastFinalPreviewViewModel. onCreateView binds the required views by hand and fails with the
 * resource name of the first missing one. onViewCreated attaches the player view, wires the
 * buttons and seek bar to view-model calls, and starts collecting playback state. onStart makes
 * the window black and edge-to-edge and applies insets. onDestroyView detaches the player and
 * hands it back to the preview's player view. The dialog must be shown as a child of a fragment,
 * because requireParentFragment is used.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings
import views.FastFinalFullscreenBinding
import com.jalderel.ai.R
import compat.ColorResolver
import kotlinx.coroutines.launch

class FastFinalFullscreenPlayerDialogFragment : DialogFragment() {

    /**
     * The parent fragment is the owner, so the dialog shares the preview's view model and player
     * instead of creating its own. requireParentFragment throws if the dialog has no parent
     * fragment.
     */
    val viewModel: FastFinalPreviewViewModel by lazy {
        ViewModelProvider(requireParentFragment())[FastFinalPreviewViewModel::class.java]
    }
    var binding: FastFinalFullscreenBinding? = null

    var restorePlayback = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME with theme 0 removes the dialog frame, so onStart can size the window to
        // the full screen.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_fast_final_fullscreen, container, false)
        // Tracks the id of the first required child that could not be found.
        var missingId = R.id.fastFinalFullscreenClose
        val closeButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.fastFinalFullscreenClose)
        if (closeButton != null) {
            missingId = R.id.fastFinalFullscreenControls
            val controls = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.fastFinalFullscreenControls)
            if (controls != null) {
                missingId = R.id.fastFinalFullscreenMute
                val muteButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.fastFinalFullscreenMute)
                if (muteButton != null) {
                    missingId = R.id.fastFinalFullscreenPlay
                    val playButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.fastFinalFullscreenPlay)
                    if (playButton != null) {
                        missingId = R.id.fastFinalFullscreenPlayer
                        val playerView =
                            ViewBindings.findChildViewById<PlayerView>(view, R.id.fastFinalFullscreenPlayer)
                        if (playerView != null) {
                            // The inflated view is the ConstraintLayout root, and it is passed to
                            // the binding constructor twice.
                            val root = view as ConstraintLayout
                            missingId = R.id.fastFinalFullscreenSeek
                            val seekBar = ViewBindings.findChildViewById<SeekBar>(view, R.id.fastFinalFullscreenSeek)
                            if (seekBar != null) {
                                missingId = R.id.fastFinalFullscreenTime
                                val timeText =
                                    ViewBindings.findChildViewById<TextView>(view, R.id.fastFinalFullscreenTime)
                                if (timeText != null) {
                                    binding = FastFinalFullscreenBinding(
                                        root, closeButton, controls, muteButton, playButton, playerView,
                                        root, seekBar, timeText, 2,
                                    )
                                    return root
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. For example, if the controls layout is absent,
        // missingId still holds fastFinalFullscreenControls and that name goes into the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // binding!! holds here because onCreateView either assigned binding or threw.
        viewModel.attachPlayerView(binding!!.playerView as PlayerView)

        (binding!!.closeButton as ImageButton).setOnClickListener { dismiss() }
        (binding!!.playButton as ImageButton).setOnClickListener { viewModel.togglePlayPause() }
        (binding!!.muteButton as ImageButton).setOnClickListener { viewModel.toggleMute() }
        (binding!!.seekBar as SeekBar).setOnSeekBarChangeListener(
            object : android.widget.SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: android.widget.SeekBar?,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Progress is treated as thousandths of the duration: progress 250 with
                    // durationMs 40000 seeks to 10000 ms. Only user changes seek, so progress set
                    // from code does not trigger a seek.
                    if (fromUser) viewModel.seek((progress / 1000f * viewModel.state.value.durationMs).toLong())
                }
                // The scrubbing flag on the shared view model stays true from touch start to touch
                // end.
                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) { viewModel.isScrubbing = true }
                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) { viewModel.isScrubbing = false }
            },
        )

        // The collection runs in the view's lifecycle scope, so it is cancelled when this view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            collectPlaybackState()
        }
    }

    override fun onDestroyView() {
        // Detaching happens before binding is cleared. If binding was never set, nothing is
        // detached.
        binding?.let { dialogBinding -> viewModel.detachPlayerView(dialogBinding.playerView as PlayerView) }
        binding = null
        super.onDestroyView()
        // Hand the shared player back to the preview's player view.
        val preview = parentFragment as? FastFinalPreviewFragment
        val previewBinding = preview?.binding
        if (previewBinding != null) {
            // The player is reattached only when the parent is a FastFinalPreviewFragment whose
            // binding still exists. Otherwise the player stays detached.
            preview.viewModel().attachPlayerView(previewBinding.fastFinalPlayerView)
        }
    }

    override fun onStart() {
        super.onStart()
        // With no dialog or no window, all window styling and inset handling is skipped.
        val dialog = dialog ?: return
        val window = dialog.window ?: return

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(
            ColorDrawable(ColorResolver.getColor(requireContext(), R.color.fast_inverse_black)),
        )
        // Content is drawn under the system bars, so spacing from the bars must come from the
        // insets listener below.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Setting light appearance to false gives light bar icons over the black background.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }

        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.fast_space_md)
        val closeTop = resources.getDimensionPixelSize(R.dimen.fast_space_3xl)
        // binding!! relies on onCreateView having set binding before onStart. The two dimensions
        // are handed to FastFinalInsetsListener together with this fragment.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding!!.rootLayout as ConstraintLayout,
            FastFinalInsetsListener(this, closeTop, horizontalPadding),
        )
        // This forces an inset dispatch now, so the new listener runs without waiting for the next
        // inset change.
        ViewCompat.requestApplyInsets(binding!!.rootLayout as ConstraintLayout)
    }
}
