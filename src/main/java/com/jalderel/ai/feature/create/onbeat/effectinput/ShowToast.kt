package com.jalderel.ai.feature.create.onbeat.effectinput

import androidx.annotation.StringRes

/** 一次性 Toast 事件：[messageRes] 为文案资源，[formatArg] 为可选的格式化参数。 */
data class ShowToast(
    @StringRes val messageRes: Int,
    val formatArg: String?,
) : EffectInputListener
