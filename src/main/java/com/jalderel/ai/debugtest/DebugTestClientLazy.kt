/*
 * Each invoke resolves a WireLogRepository from the Koin scope of the given activity, which is
 * held as ComponentCallbacks only for that lookup.
 */
package com.jalderel.ai.debugtest

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import watermark.logging.WireLogRepository

// 从 Koin 作用域取 WireLogRepository 的延迟注入
class DebugTestClientLazy(activity: DebugTestSettingsActivity) : () -> Any? {

	private val thisInject: ComponentCallbacks = activity

	@Suppress("UNCHECKED_CAST", "USELESS_CAST")
	override fun invoke(): Any? {
		return thisInject.getKoinScope().get<WireLogRepository>()
	}
}
