/*
 * Maps an integer action code to one of the activity's deferred actions, which run when the
 * handler is invoked as a no-argument function. Most codes navigate, send a store intent, show a
 * toast or reset Fast popover and fullscreen flags, then return Unit. Codes 6 and 7 instead return
 * a new MvAgentPreferences and the ConnectivityManager.
 */
package com.jalderel.ai.feature.create.mvagent

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.spec.route.Route

/**
 * Runs one of the activity's deferred actions, chosen by [action].
 */
class MvAgentActionHandler(
    private val activity: MvAgentActivity,
    private val action: Int,
) : () -> Any {
    override fun invoke(): Any = when (action) {
        0 -> {
            activity.navigator.navigate(activity, Route.PricingUltimate)
            Unit
        }
        1 -> {
            // While isSending is true the tap is dropped, not queued.
            if (!activity.isSending) {
                activity.store().send(MvAgentUserIntent.ToggleRemoveWatermark)
            }
            Unit
        }
        2 -> {
            // Also skipped while a prompt optimization is already running, so repeated taps don't
            // send duplicate OptimizePrompt intents.
            if (!activity.isSending && !(activity.store().state.value as MvAgentState).isOptimizingPrompt) {
                activity.store().send(MvAgentUserIntent.OptimizePrompt)
            }
            Unit
        }
        3 -> {
            Toast.makeText(activity, activity.getString(R.string.mv_prompt_too_long), Toast.LENGTH_SHORT).show()
            Unit
        }
        4 -> {
            activity.navigator.navigate(activity, Route.CreditTopUp)
            Unit
        }
        5 -> {
            activity.fastServicePopoverVisible = false
            activity.fastModeSelectorVisible = false
            activity.onFastPopoversDismissed()
            Unit
        }
        6 -> MvAgentPreferences(activity)
        7 -> activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        else -> {
            activity.fastFullscreen = false
            activity.onFastFullscreenExited()
            Unit
        }
    }
}
