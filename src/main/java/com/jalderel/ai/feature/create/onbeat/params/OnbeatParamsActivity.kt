package com.jalderel.ai.feature.create.onbeat.params

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.slidingpanelayout.widget.ScreenStateCollector
import bindings.ActivityOnbeatParamsBinding
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatGenerationViewModel
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Onbeat generation: a two-page pager (chat, preview) over one OnbeatGenerationViewModel that the
 * pages share; the run starts from the "task_id" extra the effect input screen sends.
 */
class OnbeatParamsActivity : AdaptiveBaseActivity() {
    lateinit var binding: ActivityOnbeatParamsBinding
    val viewModel: OnbeatGenerationViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnbeatParamsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        binding.viewPager.adapter = OnbeatParamsPagerAdapter(this)
        binding.viewPager.isUserInputEnabled = false
        binding.tabChat.setOnClickListener(OnbeatParamsClickListener(this, 0))
        binding.tabPreview.setOnClickListener(OnbeatParamsClickListener(this, 1))
        // The run continues the session the effect input screen submitted (its task id, "flow_uuid");
        // without one the view model keeps its own id.
        intent.getStringExtra("flow_uuid")?.takeIf { it.isNotBlank() }?.let { viewModel.sessionId = it }
        intent.getStringExtra("task_id")?.let { viewModel.selectTemplate(it) }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.map { it.activeTab }.distinctUntilChanged().collect(ScreenStateCollector(this@OnbeatParamsActivity, 15))
            }
        }
    }

    /** Marks the tab of the page shown (0 chat, 1 preview). */
    fun selectTab(index: Int) {
        binding.tabChat.isSelected = index == 0
        binding.tabPreview.isSelected = index == 1
    }

    companion object {
        @JvmField var initMarker = 0
    }
}
