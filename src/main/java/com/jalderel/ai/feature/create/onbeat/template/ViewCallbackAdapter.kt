/*
 * Lets a no-argument action be used where a one-argument callback is expected, with the return
 * value chosen by mode.
 */
package com.jalderel.ai.feature.create.onbeat.template

import android.view.View

/** 把无参回调适配为单参回调;模式 0 用作 View 点击回调并返回 Unit,其他模式返回回调结果。 */
class ViewCallbackAdapter(
    val mode: Int,
    val action: () -> Any?,
) : (Any) -> Any? {
    override fun invoke(it: Any): Any? {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if mode 0 receives a non-View.
                it as View
                action()
                return Unit
            }
            else -> return action()
        }
    }
}
