/*
 * Handles debug-page radio changes: kinds 0 and 1 re-save the replay setting using the current
 * switch state, and other kinds ask for confirmation before switching the API environment.
 */
package com.jalderel.ai.debugtest

import android.widget.RadioGroup
import com.jalderel.ai.R
import app.dialog.Action
import app.dialog.ConfirmDialogs.showConfirm
import config.apienv.ApiEnv

// 调试页单选组监听，kind 区分 MV 回放、Onbeat 回放与 API 环境切换
class DebugTestRadioListener(private val activity: DebugTestSettingsActivity, private val kind: Int) : RadioGroup.OnCheckedChangeListener {

	@Suppress("UNCHECKED_CAST", "USELESS_CAST")
	override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
		when (kind) {
			0 -> activity.saveMvSseReplay(activity.binding.switchMvSseReplay.isChecked)
			1 -> activity.saveOnbeatSseReplay(activity.binding.switchOnbeatSseReplay.isChecked)
			else -> {
				// Any checked id other than the staging button maps to PROD; picking the
				// environment already selected shows no dialog.
				val nextEnv = if (checkedId == R.id.radioEnvStaging) ApiEnv.STAGING else ApiEnv.PROD
				if (nextEnv != activity.envSource.value.selected) {
					val envName = activity.getString(if (nextEnv == ApiEnv.STAGING) R.string.debug_test_env_staging else R.string.debug_test_env_prod)
					// OK runs dispatcher kind 0, which stores the environment and restarts the
					// app; Cancel calls resetEnvSelection on the activity.
					showConfirm(
						context = activity,
						title = activity.getString(R.string.debug_test_env_confirm_title),
						message = activity.getString(R.string.debug_test_env_confirm_msg, envName),
						positive = Action(
							activity.getString(android.R.string.ok),
							DebugTestDispatcher(0, activity, nextEnv),
						),
						negative = Action(
							activity.getString(android.R.string.cancel),
							activity::resetEnvSelection,
						),
					)
				}
			}
		}
	}
}
