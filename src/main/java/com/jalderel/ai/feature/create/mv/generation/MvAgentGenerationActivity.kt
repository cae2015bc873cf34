package com.jalderel.ai.feature.create.mv.generation

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import com.jalderel.ai.feature.create.mv.generation.chat.ChatFragment
import com.jalderel.ai.feature.create.mv.generation.preview.PreviewHostFragment
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.chat.ChatErrorOverlay
import kotlinx.coroutines.launch

/**
 * MV generation screen: a two-page pager (chat, preview) switched by the Chat/Preview toggle, an
 * error overlay and a finalizing overlay. Extras: task_id, mode, initial_tab, initial_stage,
 * create_prompt, fast_agent_initialized, agent_kind, create_type.
 */
class MvAgentGenerationActivity : AdaptiveBaseActivity() {

    /** The views the state collectors drive. */
    class Binding(val viewPager: View, val errorOverlay: View, val overlayFrame: View)

    internal lateinit var binding: Binding
    private lateinit var toggles: List<View>

    val viewModel: MvAgentGenerationViewModel by lazy { MvAgentViewModelProvider(this) }

    /** A Fast agent task (mode FAST) shows the Fast agent chat on its thread instead of the MV chat. */
    private val fastMode: Boolean get() = intent.getStringExtra("mode") == "FAST"

    /** The Fast chat's session view model, made for [agentKind] in this activity's store. */
    val fastViewModel: FastAgentSessionViewModel by lazy { FastAgentViewModelProvider(this, MvAgentKindFunction(this, 1)) }

    @JvmField
    val agentKind: Lazy<FastAgentKind> = lazy { MvAgentKindFunction(this, 0).invoke() as FastAgentKind }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mv_agent_generation)
        if (fastMode) fastViewModel
        binding = Binding(
            findViewById<ViewPager2>(R.id.mv_generation_pager),
            findViewById<ChatErrorOverlay>(R.id.mv_generation_error_overlay),
            findViewById<FrameLayout>(R.id.mv_generation_overlay_frame),
        )
        (binding.viewPager as ViewPager2).isUserInputEnabled = false
        (binding.viewPager as ViewPager2).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = ActiveTab.entries.size
            override fun createFragment(position: Int): Fragment =
                if (position == ActiveTab.Chat.ordinal) {
                    ChatFragment().apply { arguments = bundleOf("fast_mode" to fastMode, "thread_id" to intent.getStringExtra("task_id")) }
                } else PreviewHostFragment()
        }
        toggles = listOf(findViewById(R.id.mv_generation_tab_chat), findViewById(R.id.mv_generation_tab_preview))
        toggles[0].setOnClickListener(MvAgentTabClickListener(this, 0))
        toggles[1].setOnClickListener(MvAgentTabClickListener(this, 1))
        (binding.errorOverlay as ChatErrorOverlay).onAck = { MvAgentKindFunction(this, 2).invoke() }

        if (savedInstanceState == null) {
            // The stage first: setting it also selects the Preview tab, which initial_tab may override.
            intent.getStringExtra("initial_stage")?.let { name ->
                MvStage.entries.firstOrNull { it.name == name }?.let(viewModel::setStage)
            }
            intent.getStringExtra("initial_tab")?.let { name ->
                ActiveTab.entries.firstOrNull { it.name == name }?.let(viewModel::selectTab)
            }
            viewModel.createPrompt = intent.getStringExtra("create_prompt")
            val taskId = intent.getStringExtra("task_id").orEmpty()
            lifecycleScope.launch { ResumeFlowTask(this@MvAgentGenerationActivity, taskId, null) }
        }
        lifecycleScope.launch { StartedLifecycleCollector(this@MvAgentGenerationActivity) }
    }

    /** The chat input keeps the keyboard open on outside touches (AdaptiveBaseActivity). */
    override fun shouldHideKeyboardOnTouch(): Boolean = false

    /** Marks the toggle button of the shown page as selected. */
    fun updateToggle(tabIndex: Int) {
        toggles.forEachIndexed { index, view -> view.isSelected = index == tabIndex }
    }

    companion object {
        const val staticMarker = 0
    }
}
