/*
 * Reacts to a debug-page switch: kinds 0 and 1 save a replay flag and show the matching speed
 * section only while it is on; any other kind persists the wire-log flag.
 */
package com.jalderel.ai.debugtest

import android.view.View
import android.widget.CompoundButton

// 调试页开关监听，kind 区分 MV 回放、Onbeat 回放与 wire log
class DebugTestCheckedListener(private val activity: DebugTestSettingsActivity, private val kind: Int) : CompoundButton.OnCheckedChangeListener {

	@Suppress("UNCHECKED_CAST", "USELESS_CAST")
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		when (kind) {
			0 -> {
				activity.saveMvSseReplay(isChecked)
				activity.binding.speedSection.visibility = if (isChecked) View.VISIBLE else View.GONE
			}
			1 -> {
				activity.saveOnbeatSseReplay(isChecked)
				activity.binding.onbeatSpeedSection.visibility = if (isChecked) View.VISIBLE else View.GONE
			}
			else -> {
				// Copying the loaded settings keeps every other stored field unchanged.
				activity.store.saveSettings(activity.store.loadSettings().copy(wireLogEnabled = isChecked))
				// 确保 WireLogRepository 已初始化
				activity.wireLogRepository.value
				activity.resetWireLogText()
			}
		}
	}
}
