/*
 * Shows a full-screen dialog that pages through the storyboard frames held in the generation
 * ViewModel's UI state, one frame at a time. onCreateView inflates the layout and builds the
 * binding by hand from required child views. onViewCreated reads the starting position, wires the
 * buttons and starts collecting feedback state. currentIndex is the shared cursor: prev and next
 * move it, showFrame renders it, and submitFeedback and updateThumbIcons read it. Frames are
 * re-read from the ViewModel on every call, so a storyboard state that is not a success shows as
 * an empty list.
 */
package com.jalderel.ai.feature.create.mv

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.spec.ai.StoryboardFrame
import databinding.DialogStoryboardFrameBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.quadavik.ui.SuccessState

class StoryboardFrameDialogFragment : DialogFragment() {

    private var _binding: DialogStoryboardFrameBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    internal val binding get() = _binding!!
    /**
     * The ViewModel belongs to the host activity, so this dialog shares storyboard and feedback
     * state with the screen that hosts generation.
     */
    internal val viewModel: MvAgentGenerationViewModel by lazy(StoryboardFrameViewModelProvider(this, StoryboardFrameActivityProvider(this)))

    /**
     * Zero-based position into getFrames(). It is not clamped to the list size, so a start index
     * past the end renders with no frame.
     */
    internal var currentIndex = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout's own background shows.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_storyboard_frame, container, false)
        // Looks up a required child view, failing with its resource name when it is absent
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val close = requireChild<FrameLayout>(R.id.btnStoryboardDialogClose)
        val download = requireChild<LinearLayout>(R.id.btnStoryboardDialogDownload)
        val modify = requireChild<TextView>(R.id.btnStoryboardDialogModify)
        val modifyAll = requireChild<TextView>(R.id.btnStoryboardDialogModifyAll)
        val next = requireChild<FrameLayout>(R.id.btnStoryboardDialogNext)
        val prev = requireChild<FrameLayout>(R.id.btnStoryboardDialogPrev)
        val thumbsDown = requireChild<ImageView>(R.id.btnStoryboardDialogThumbsDown)
        val thumbsUp = requireChild<ImageView>(R.id.btnStoryboardDialogThumbsUp)
        val prompt = requireChild<EditText>(R.id.etStoryboardDialogPrompt)
        // This container is looked up only so that inflation fails early if it is absent; its
        // reference is not kept.
        requireChild<FrameLayout>(R.id.imgStoryboardPreview)
        val previewImg = requireChild<ImageView>(R.id.imgStoryboardPreviewImg)
        val pageIndicator = requireChild<TextView>(R.id.tvStoryboardDialogPageIndicator)
        val title = requireChild<TextView>(R.id.tvStoryboardDialogTitle)

        // Assumes the layout's root is a ConstraintLayout; any other root type makes this cast
        // throw.
        val root = view as ConstraintLayout
        _binding = DialogStoryboardFrameBinding(
            root, close, download, modify, modifyAll, next, prev,
            thumbsDown, thumbsUp, prompt, previewImg, pageIndicator, title
        )
        return root
    }

    /**
     * Releasing the binding here is why updateThumbIcons checks _binding instead of using binding.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    override fun onStart() {
        super.onStart()
        // The window is stretched to full screen on every start, and the transparent background is
        // applied again alongside it.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 1-based frame position from the arguments
        val index = arguments?.getInt("index", 1) ?: 1
        // Example: an argument of 3 gives currentIndex 2. A missing argument, 0 or a negative
        // value all give 0.
        currentIndex = (index - 1).coerceAtLeast(0)

        binding.btnStoryboardDialogClose.setOnClickListener { dismissAllowingStateLoss() }
        binding.btnStoryboardDialogPrev.setOnClickListener { if (currentIndex > 0) { currentIndex--; showFrame(currentIndex) } }
        // With an empty list, size - 1 is -1, so next does nothing.
        binding.btnStoryboardDialogNext.setOnClickListener { if (currentIndex < getFrames().size - 1) { currentIndex++; showFrame(currentIndex) } }
        binding.btnStoryboardDialogDownload.setOnClickListener(StoryboardFrameClickListener(this, 3))
        binding.btnStoryboardDialogModify.setOnClickListener(StoryboardFrameClickListener(this, 5))
        binding.btnStoryboardDialogModifyAll.setOnClickListener(StoryboardFrameClickListener(this, 4))
        binding.etStoryboardDialogPrompt.setOnClickListener(StoryboardFrameClickListener(this, 6))
        binding.btnStoryboardDialogThumbsUp.setOnClickListener { submitFeedback(positive = true) }
        binding.btnStoryboardDialogThumbsDown.setOnClickListener { submitFeedback(positive = false) }

        // Collection is tied to the view lifecycle and stops when the view is destroyed. Any
        // change to the feedback map recolors the thumbs for the current frame.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.feedbackStates.collect { updateThumbIcons() }
        }

        showFrame(currentIndex)
    }

    internal val frames: List<StoryboardFrame> get() = getFrames()

    private fun getFrames(): List<StoryboardFrame> =
        (viewModel.uiStateFlow.value.storyboard as? SuccessState<List<StoryboardFrame>>)?.data ?: emptyList()

    internal fun showFrame(position: Int) {
        val frames = getFrames()
        val frame = frames.getOrNull(position)
        val total = frames.size
        // Content: description text + per-frame reference image
        val displaySceneNumber = (frame?.index?.takeIf { it > 0 } ?: (position + 1))
        binding.tvStoryboardDialogTitle.text = "Scene #$displaySceneNumber"
        binding.tvStoryboardDialogPageIndicator.text = "${position + 1}/$total"
        // When there is no frame, the image and prompt text from the previous frame stay in place.
        if (frame != null) {
            // A null or blank URL skips loading, leaving whatever image was shown before.
            frame.thumbnailUrl?.takeIf { it.isNotBlank() }?.let { url ->
                binding.imgStoryboardPreviewImg.load(url) {
                    crossfade(true)
                    placeholder(R.drawable.bg_mv_videoframe)
                    error(R.drawable.bg_mv_videoframe)
                }
            }
            binding.etStoryboardDialogPrompt.setText(frame.caption ?: "")
        }
        // Focus is disabled so the prompt cannot be typed into, and taps reach its click listener
        // instead.
        binding.etStoryboardDialogPrompt.isFocusable = false
        binding.etStoryboardDialogPrompt.isFocusableInTouchMode = false
        updateThumbIcons()
    }

    internal fun submitFeedback(positive: Boolean) {
        val frames = getFrames()
        val frame = frames.getOrNull(currentIndex) ?: return
        // Uses the same fallback as the title: a frame whose index is missing or not positive is
        // numbered currentIndex + 1.
        val frameIndex = frame.index?.takeIf { it > 0 } ?: (currentIndex + 1)
        viewModel.submitFeedback(rating = frameIndex, itemId = frame.id, isLike = positive)
    }

    internal fun updateThumbIcons() {
        // Returns early if the view is already gone, so a late call does not touch a destroyed
        // binding.
        val binding = _binding ?: return
        val frames = getFrames()
        val frame = frames.getOrNull(currentIndex)
        // A null state means no feedback is recorded for the frame; true highlights only thumbs-up
        // and false highlights only thumbs-down.
        val state = frame?.let { viewModel.feedbackStates.value[it.id] }
        val active = requireContext().getColor(R.color.mv_wizard_text_primary)
        val idle = requireContext().getColor(R.color.mv_wizard_icon_feedback)
        binding.btnStoryboardDialogThumbsUp.setColorFilter(if (state == true) active else idle)
        binding.btnStoryboardDialogThumbsDown.setColorFilter(if (state == false) active else idle)
    }
}
