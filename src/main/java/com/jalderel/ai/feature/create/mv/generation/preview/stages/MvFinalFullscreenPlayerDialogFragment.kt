/*
 * Shows the activity-scoped MvAgentGenerationViewModel player full screen in a frameless dialog
 * with a black window. onCreateView builds the binding, onViewCreated attaches the shared player
 * and makes a tap dismiss, and onDestroyView detaches the player before dropping the binding. A
 * dialog recreated from saved state closes itself at once, and every dismissal then runs
 * dismissCallback.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings
import app.binding.PlayerPreviewBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel

class MvFinalFullscreenPlayerDialogFragment : DialogFragment() {
    /**
     * Resolved on first use through the host activity's ViewModelProvider, so this dialog gets the
     * same instance as the activity's other screens; being lazy keeps requireActivity out of
     * construction.
     */
    private val viewModel: MvAgentGenerationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[MvAgentGenerationViewModel::class.java]
    }
    /**
     * Non-null only from onCreateView until onDestroyView; every !! use relies on that window.
     */
    private var binding: PlayerPreviewBinding? = null

    /** Invoked from [onDismiss]. */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With theme 0, DialogFragment picks its default theme for this style.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_mv_final_fullscreen_player, container, false)
        // Id of the view that is looked up, reported if it is missing.
        var missingId = R.id.btnClose
        // Views are checked in the order btnClose, then playerView, and missingId moves ahead
        // before each check; if btnClose exists but playerView does not, the message names
        // playerView.
        val btnClose = ViewBindings.findChildViewById<ImageView>(view, R.id.btnClose)
        if (btnClose != null) {
            missingId = R.id.playerView
            val playerView = ViewBindings.findChildViewById<PlayerView>(view, R.id.playerView)
            if (playerView != null) {
                val root = view as FrameLayout
                binding = PlayerPreviewBinding(root, btnClose, playerView, 0)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // The player is detached before super and before the binding is nulled, so the destroyed
        // view no longer holds the shared player.
        binding!!.player.player = null
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.BLACK)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Non-null state means the dialog was recreated, so it closes instead of reattaching the
        // player, and the return skips the rest.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        binding!!.player.player = viewModel.player

        binding!!.cover.setOnClickListener { dismiss() }
    }
}
