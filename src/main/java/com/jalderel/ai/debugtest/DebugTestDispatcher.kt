/*
 * Wraps several deferred actions in one no-argument callable: kind picks the action, and target
 * and argument are cast to the types that action expects when it runs. A mismatched kind and
 * object pair fails with a ClassCastException only on invoke, not at construction. The actions
 * include saving the API environment and restarting the process, forwarding card clicks, toggling
 * fullscreen, sending intents to view models and stores, and tearing down a player surface.
 */
package com.jalderel.ai.debugtest

import android.content.Intent
import android.content.SharedPreferences
import android.view.Surface
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.feature.create.fast.creative.CardItem
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePlayerView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspacePlayerLayout
import com.jalderel.ai.feature.create.mvagent.MvAgentCallbackLambda
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.onbeat.template.TemplateUserIntent
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateHolder
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.spec.discover.EffectLabel
import com.jalderel.ai.ui.widgets.task.TaskCenterUserIntent
import com.jalderel.ai.ui.widgets.task.TaskCenterView
import com.jalderel.ai.feature.create.fast.creative.FastCreativeAdapter
import app.music.MusicPlatformOption
import config.apienv.ApiEnv
import kotlin.jvm.internal.Ref
import kotlin.text.Regex

// 按 kind 分派的无参回调，target / argument 为各回调捕获的对象
class DebugTestDispatcher(private val kind: Int, private val target: Any?, private val argument: Any?) : () -> Unit {

	/**
	 * Builds kind 8, so invoking detaches the surface from the player and then releases it.
	 */
	internal constructor(player: ExoPlayer, holder: OnbeatTemplateHolder, surface: Surface) : this(8, player, surface)

	@Suppress("UNCHECKED_CAST", "USELESS_CAST")
	override fun invoke() { when (kind) {
		0 -> run {
			val activity = target as DebugTestSettingsActivity
			val env = argument as ApiEnv
			// commit writes synchronously, so the chosen environment is on disk before exitProcess
			// ends the process; an asynchronous apply could be lost.
			activity.envSource.value.prefs.edit().putString("api_env_selected", env.name).commit()
			// The relaunch intent clears the old task so the app starts fresh from its launcher
			// entry; if there is no launch intent, the process still exits without relaunching.
			val intent = activity.packageManager
				.getLaunchIntentForPackage(activity.packageName)
				?.apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) }
			intent?.run(activity::startActivity)
			kotlin.system.exitProcess(0)
		}

		1 -> (target as FastCreativeAdapter).onOptionClicked.invoke(argument as CardItem)
		2 -> (target as FastCreativeAdapter).onOptionClicked.invoke(argument as CardItem)
		3 -> {
			// The in-flight download is cleared only while the shared ref still reads false.
			val alreadyHandled = target as Ref.BooleanRef
			val host = argument as FastWorkspaceHostFragment
			if (!alreadyHandled.element) host.clearFinalDownloadInFlight()
			Unit
		}

		4 -> (target as WorkspacePlayerView).setFullscreen(!(argument as FastWorkspacePlayerLayout).fullscreen)
		5 -> (target as MvAgentCallbackLambda).invoke(argument as MvAgentMode)
		6 -> {
			(target as (Any?) -> Any?).invoke(argument)
			Unit
		}
		7 -> (target as OnbeatTemplateActivity).viewModel().send(TemplateUserIntent.SelectTag(argument as EffectLabel))
		8 -> with(target as ExoPlayer) {
			// The surface is detached before release so the player stops rendering into it;
			// runCatching ignores a failing release.
			clearVideoSurface()
			runCatching { (argument as Surface).release() }
			Unit
		}

		9 -> run {
			val fragment = target as HomeFragment
			val prefs = argument as SharedPreferences
			// Records the guide as shown, removes the overlay from its parent, and re-enables
			// scrolling and clicks on the page controls.
			prefs.edit().putBoolean("home_guide_shown", true).apply()
			fragment.guideOverlay?.let { overlay ->
				(overlay.parent as? ViewGroup)?.removeView(overlay)
			}
			fragment.guideOverlay = null
			fragment.binding?.apply {
				scrollView.isEnabled = true
				fragment.tabViews.forEach { it.isClickable = true }
				tabLayout.isClickable = true
				fragment.binding?.apply {
					backButton.isClickable = true
					menuView.isClickable = true
					sortView.isClickable = true
					filterView.isClickable = true
				}
				viewPager.isClickable = true
			}
			Unit
		}

		10 -> (target as TaskCenterView).store.send(TaskCenterUserIntent.DeleteTask(argument as String))
		11 -> {
			(target as ((MusicPlatformOption) -> Any?)).invoke(argument as MusicPlatformOption)
			Unit
		}
		else -> (target as Regex).matches(argument as String)
	} }
}
