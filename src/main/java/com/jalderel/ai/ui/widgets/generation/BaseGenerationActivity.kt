package com.jalderel.ai.ui.widgets.generation

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.step.StepNavigatorView
import kotlinx.coroutines.launch

/**
 * Base of a staged generation screen: a step navigator over the task's stages, the viewed stage's
 * title and the Regenerate / Continue actions, all driven by [GenerationStore]. A screen extends it
 * with the work of one poll of the task, one stage rerun and the result screen.
 */
abstract class BaseGenerationActivity : AdaptiveBaseActivity() {
    val generationStore: GenerationStore by viewModels()

    /** The store under the names its collectors and the step navigator's callback use. */
    val store: GenerationStore get() = generationStore
    val viewModel: GenerationStore get() = generationStore

    lateinit var binding: GenerationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generation)
        binding = GenerationBinding(findViewById<View>(R.id.generation_root))
        @Suppress("UNCHECKED_CAST")
        (binding.t as StepNavigatorView).setOnStepClickListener(SwitchLambda(this, 24) as (Int) -> Unit)
        findViewById<View>(R.id.btn_generation_task_center).setOnClickListener(GenerationClickListener(this, 0))
        binding.r.setOnClickListener(GenerationClickListener(this, 1))
        binding.i.setOnClickListener(GenerationClickListener(this, 2))
        findViewById<View>(R.id.btn_generation_back).setOnClickListener(GenerationClickListener(this, 3))
        lifecycleScope.launch { repeatCollectState(this@BaseGenerationActivity) }
        lifecycleScope.launch { repeatCollectSideEffects(this@BaseGenerationActivity) }
        lifecycleScope.launch { repeatCollectCommands(this@BaseGenerationActivity) }
    }

    /** One poll of the task: reports each stage's progress to the store until the task ends. */
    protected abstract suspend fun pollTask()

    /** Reruns one stage and reports its progress to the store. */
    protected abstract suspend fun regenerateStage(stageIndex: Int)

    /** Opens the finished task's result. */
    abstract fun openResult()

    companion object {
        @JvmStatic
        suspend fun pollTask(activity: BaseGenerationActivity) = activity.pollTask()

        @JvmStatic
        suspend fun regenerateStage(activity: BaseGenerationActivity, stageIndex: Int) = activity.regenerateStage(stageIndex)
    }
}
