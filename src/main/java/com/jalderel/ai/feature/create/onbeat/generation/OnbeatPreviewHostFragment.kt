package com.jalderel.ai.feature.create.onbeat.generation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import adaptive.BackBehavior
import com.jalderel.ai.databinding.FragmentOnbeatPreviewHostBinding
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Preview host of the OnBeat generation flow, made of a stage container and a
 * panel container.
 */
class OnbeatPreviewHostFragment : AdaptiveBaseFragment() {

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    /**
     * Activity-scoped; the player used in onPause belongs to this shared instance.
     */
    internal val viewModel: OnbeatGenerationViewModel by activityViewModel()

    internal var selectedIndex: Int = RecyclerView.NO_POSITION

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentOnbeatPreviewHostBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in the view lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatPreviewOnStarted()
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause. When there is no player, the call is skipped.
        viewModel.player?.pause()
    }

    /** Shows the stage fragment of the wizard step; the shared stage switch does the swap. */
    internal suspend fun renderWizardStage(stage: Int) = androidx.slidingpanelayout.widget.ScreenStateCollector(this, 13).emit(stage)
}
