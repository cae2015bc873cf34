/*
 * One listener class serves several buttons, picked by an action code fixed at construction. Code
 * 0 opens the task center with the "all" filter, 1 asks the view model to regenerate, 2 asks it to
 * continue, and any other code acts as a back press.
 */
package com.jalderel.ai.ui.widgets.generation

import android.content.Intent
import android.view.View
import com.jalderel.ai.ui.widgets.task.TaskCenterActivity

internal class GenerationClickListener(
    private val activity: BaseGenerationActivity,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            ACTION_OPEN_TASK_CENTER -> {
                val intent = Intent(activity, TaskCenterActivity::class.java)
                intent.putExtra("task_filter", "all")
                activity.startActivity(intent)
            }
            // Regenerate is sent without a prompt, so its prompt takes the null default.
            ACTION_REGENERATE -> activity.viewModel.send(GenerationUserIntent.Regenerate())
            ACTION_CONTINUE -> activity.viewModel.send(GenerationUserIntent.Continue)
            else -> activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    private companion object {
        const val ACTION_OPEN_TASK_CENTER = 0
        const val ACTION_REGENERATE = 1
        const val ACTION_CONTINUE = 2
    }
}
