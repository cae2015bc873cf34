/*
 * Two-argument callback whose branch is fixed by kind. Kind 0 reads p1 as an index into report
 * reasons and toasts the chosen reason's code through the sheet. Any other kind stores p2, as a
 * coroutine context element, into the array slot given by the counter.
 */
package com.jalderel.ai.feature.home

import com.jalderel.ai.R
import com.jalderel.ai.spec.ai.ReportReason
import com.jalderel.ai.ui.widgets.bottomsheet.ActionListSheet

/**
 * 举报弹窗回调：用户确认后执行逻辑。
 */
class ReportSheetCallback(
    private val kind: Int,
    private val payload: Any,
    private val target: Any
) : (Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val reportReasons = payload as List<Pair<ReportReason, Int>>
                val sheet = target as ActionListSheet
                // An index outside reportReasons throws IndexOutOfBoundsException.
                val idx = p1 as Int
                android.widget.Toast.makeText(
                    sheet.requireContext(),
                    sheet.getString(R.string.home_toast_report_submitted, reportReasons[idx].first.code),
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // 依次把上下文元素收集进数组
                val arr = payload as Array<kotlin.coroutines.CoroutineContext?>
                val counter = target as kotlin.jvm.internal.Ref.IntRef
                // Post-increment writes at the current slot and then advances it: with the counter
                // at 0 it fills arr[0] and leaves 1. The array must have room for every call.
                arr[counter.element++] = p2 as kotlin.coroutines.CoroutineContext.Element
            }
        }
    }
}
