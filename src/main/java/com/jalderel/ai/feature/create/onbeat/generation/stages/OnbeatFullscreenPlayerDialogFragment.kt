package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.databinding.DialogOnbeatFullscreenPlayerBinding
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel

/**
 * Full-screen video preview. Shows the view model's player; [dismissCallback]
 * is invoked when the dialog is dismissed.
 */
class OnbeatFullscreenPlayerDialogFragment : DialogFragment() {

    private val viewModel: OnbeatGenerationViewModel by org.koin.androidx.viewmodel.ext.android.activityViewModel()
    private var binding: DialogOnbeatFullscreenPlayerBinding? = null
    /**
     * Not saved with the fragment, so a recreated dialog has a null callback and dismissing it
     * then calls nothing.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless dialog with the default theme.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogOnbeatFullscreenPlayerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shares the view model's player and leaves playWhenReady unchanged, so playback continues
        // from its current state; if the player is null the view stays empty.
        binding!!.playerView.player = viewModel.player
        binding!!.btnClose.setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Full-bleed window with a black background so the player owns the
        // entire screen.
        dialog?.window?.apply {
            // Applied in onStart because the dialog's window is only set up by then.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from the close button or from back or an outside tap.
        dismissCallback?.invoke()
    }

    override fun onDestroyView() {
        // Drop the surface reference before the view is torn down.
        binding!!.playerView.player = null
        super.onDestroyView()
        binding = null
    }

}
