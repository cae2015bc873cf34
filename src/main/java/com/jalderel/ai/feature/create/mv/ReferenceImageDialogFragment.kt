/*
 * Shows reference images from the activity-scoped generation view model in a full-screen
 * transparent dialog, one item at a time, with previous and next paging. Items are re-read from
 * the view model's current UI state on every bind and every move, sorted by serialNo. A 1-based
 * "index" argument picks the starting item, and currentIndex holds the 0-based position of the
 * item on screen.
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

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import coil.Coil
import coil.load

import com.jalderel.ai.R
import com.jalderel.ai.databinding.DialogReferenceImageBinding
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.spec.agent.preview.ReferenceImageItem

class ReferenceImageDialogFragment : DialogFragment() {
    /**
     * Scoped to the host activity, so it shares the activity's instance; the first read requires
     * the fragment to be attached.
     */
    internal val mvAgentGenerationViewModel: MvAgentGenerationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[MvAgentGenerationViewModel::class.java]
    }
    private var _binding: DialogReferenceImageBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    internal val binding get() = _binding!!

    /**
     * 获取全量参考图列表并按 serialNo 升序排列。
     */
    internal fun getReferenceItems(): List<ReferenceImageItem> {
        val uiState = mvAgentGenerationViewModel.uiStateFlow.value
        return uiState.referenceImageItems.values.sortedBy { it.serialNo }
    }

    internal var currentIndex: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reference_image, container, false)
            .also { view ->
                _binding = DialogReferenceImageBinding.bind(view)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding along with the destroyed view hierarchy.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Converts the 1-based argument to 0-based; a missing value defaults to 1, which gives 0,
        // and values at or below 0 clamp to 0. For example, index=3 gives 2. There is no upper
        // clamp here.
        currentIndex = ((arguments?.getInt("index", 1) ?: 1) - 1).coerceAtLeast(0)
        binding.btnRefDialogPrev.setOnClickListener { moveTo(currentIndex - 1) }
        binding.btnRefDialogNext.setOnClickListener { moveTo(currentIndex + 1) }
        binding.btnRefDialogClose.setOnClickListener { dismiss() }
        binding.btnRefDialogClose2.setOnClickListener { dismiss() }
        // Each listener gets this fragment and a distinct code from 3 to 6 for its control.
        binding.btnRefDialogDownload.setOnClickListener(ReferenceImageClickListener(this, 3))
        binding.btnRefDialogModifyAll.setOnClickListener(ReferenceImageClickListener(this, 4))
        binding.btnRefDialogModify.setOnClickListener(ReferenceImageClickListener(this, 5))
        binding.etRefDialogPrompt.setOnClickListener(ReferenceImageClickListener(this, 6))
        bindReferenceItem(currentIndex)
    }

    /**
     * 安全翻页：先 clamp 再更新 UI 状态。
     */
    private fun moveTo(targetIndex: Int) {
        val itemsSize = getReferenceItems().size
        if (itemsSize <= 0) return
        // With 4 items, moving to 5 clamps to 3; if 3 is already current, the rebind is skipped.
        val clamped = targetIndex.coerceIn(0, itemsSize - 1)
        if (clamped == currentIndex) return
        currentIndex = clamped
        bindReferenceItem(currentIndex)
    }

    /**
     * 将指定 index 的参考图数据绑定到 UI 组件。
     */
    internal fun bindReferenceItem(index: Int) {
        val items = getReferenceItems()
        val item = items.getOrNull(index)
        val total = items.size
        // A positive serialNo is preferred; otherwise, or when no item exists at index, the
        // 1-based position is used, so index 2 gives 3.
        val label = item?.serialNo?.takeIf { it > 0 } ?: (index + 1)
        binding.tvRefDialogTitle.text = getString(R.string.reference_image_dialog_title_fmt, label)

        binding.tvRefDialogTag.text = "Ref $label"

        // Uses the position rather than serialNo, so it can differ from the title label.
        binding.tvRefDialogPageIndicator.text = "${index + 1}/$total"

        if (item != null) {
            // Falls back, when imageUrl is null, to the ownerId of the first prompt_block
            // artifact, which may itself be null.
            val ownerId = item.imageUrl
                ?: mvAgentGenerationViewModel.uiStateFlow
                    .value
                    .artifactStore
                    .values
                    .firstOrNull { it.kind == "prompt_block" }
                    ?.payload
                    ?.ownerId
            val imageUrl = ownerId
            // Loading is skipped for a null or blank source, leaving whatever the view already
            // shows.
            if (!imageUrl.isNullOrBlank()) {
                binding.imgRefPreviewImg.load(ownerId, Coil.imageLoader(binding.imgRefPreviewImg.context)) { crossfade(true); placeholder(R.drawable.bg_mv_videoframe); error(R.drawable.bg_mv_videoframe) }
            }

            binding.etRefDialogPrompt.setText(item.prompt)
        }
        // Set on every bind, so taps reach the prompt's click listener instead of editing it.
        binding.etRefDialogPrompt.isFocusable = false
        binding.etRefDialogPrompt.isFocusableInTouchMode = false

    }
}
