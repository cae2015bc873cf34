package uploadstate

import android.animation.ObjectAnimator
import android.view.View
import com.jalderel.ai.ui.widgets.music.MusicPickerBinding

/** Helpers for the upload card's state icon. */
object UploadViews {
    /**
     * Stops the spinner kept in [view]'s tag (if any), forgets it and puts the icon upright.
     */
    @JvmStatic
    fun stopRotation(view: View) {
        (view.tag as? ObjectAnimator)?.cancel()
        view.tag = null
        view.rotation = 0f
    }

    /**
     * While a fast upload is processing the picker takes no other choice: the tabs, filter, search
     * and link inputs are disabled and dimmed. An embedded picker keeps its skip buttons, since
     * skipping only hides it while the upload goes on; a standalone one disables them too.
     */
    @JvmStatic
    fun applyProcessing(binding: MusicPickerBinding, processing: Boolean, embedded: Boolean) {
        val views = mutableListOf<View>(
            binding.btnTrending, binding.btnUsed, binding.btnMyAudio, binding.btnFilter,
            binding.searchInput, binding.linkInput, binding.btnLinkSubmit,
        )
        if (!embedded) views += listOf(binding.btnSkip, binding.btnBottomSkip)
        for (view in views) {
            view.isEnabled = !processing
            view.alpha = if (processing) 0.4f else 1f
        }
    }
}
