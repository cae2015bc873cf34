/*
 * Base dialog fragment that shows its content as a centered sheet on a transparent, dimmed window.
 * Dim amount, outside-tap cancelling, margins and width come from overridable hooks.
 * onCreateDialog configures the window; onStart, once the window exists, computes the sheet size
 * and applies it with setLayout. If any margin hook returns more than zero, the sheet fills the
 * screen minus system bars and margins; otherwise it uses the dp width hook and a fixed
 * wrap-content height. Both lifecycle methods are final, so subclasses customize only through the
 * hooks.
 */
package com.jalderel.ai.ui.widgets.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

abstract class AppCenterSheetDialogFragment : DialogFragment() {

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), theme).apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(getDimAmount())
                setGravity(Gravity.CENTER)
            }
            setCanceledOnTouchOutside(isCancelableOnTouchOutside())
        }
    }

    final override fun onStart() {
        super.onStart()
        val (widthPx, heightPx) = calculateSheetPx()
        dialog?.window?.setLayout(widthPx, heightPx)
    }

    /**
     * 计算 Sheet 的目标尺寸（px）。
     * 任一边距 > 0 时按屏幕可用空间计算；
     * 否则使用固定尺寸 dp → px。
     * @return Pair(widthPx, heightPx)
     */
    private fun calculateSheetPx(): Pair<Int, Int> {
        val density = resources.displayMetrics.density

        if(getTopMargin() > 0 || getBottomMargin() > 0 || getHorizontalMargin() > 0) {
            val screenW = resources.displayMetrics.widthPixels
            val screenH = resources.displayMetrics.heightPixels

            // Sums the top and bottom system bar insets from the decor view, using the typed
            // insets API on API 30 and above and the older systemWindowInset fields below it. If
            // the window or its insets are unavailable, it falls back to 100 dp.
            val insets = dialog?.window.computeWindowInsetsCompat()?.let { wi ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val bins = wi.getInsets(WindowInsets.Type.systemBars())
                    bins.top + bins.bottom
                } else {
                    wi.systemWindowInsetTop + wi.systemWindowInsetBottom
                }
            } ?: (100 * density).toInt()

            // Example: a 1080×2400 px screen at density 2.75, with 16 dp horizontal, 24 dp top and
            // 0 dp bottom margins and 140 px of bars, gives 1080 − 88 = 992 px wide and 2400 − 140
            // − 66 = 2194 px tall.
            val dynamicW = screenW - (getHorizontalMargin() * 2 * density).toInt()
            val dynamicH = screenH - insets - (getTopMargin() * density).toInt() - (getBottomMargin() * density).toInt()

            return Pair(dynamicW, dynamicH)
        } else {
            // WRAP_CONTENT and MATCH_PARENT are negative sentinel values and pass through
            // unchanged; any other value is treated as dp and converted to px.
            val defaultPxW = when (val w = getWidth()) {
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT -> w
                else -> (w * density).toInt()
            }
            val defaultPxH = when (val h = height) {
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT -> h
                else -> (h * density).toInt()
            }
            return Pair(defaultPxW, defaultPxH)
        }

    }

    private fun Window?.computeWindowInsetsCompat(): WindowInsets? {
        return this?.decorView?.rootWindowInsets
    }

    open fun getDimAmount(): Float = dimAmount

    /**
     * 上、下及左右两侧（等宽）的 dp 边距。只要 [getTopMargin] / [getBottomMargin] / [getHorizontalMargin] 有一个 > 0，
     * 宽高就按屏幕尺寸减去系统栏与这些边距计算，默认全部 0。
     */
    open fun getTopMargin(): Int = 0
    open fun getBottomMargin(): Int = 0
    open fun getHorizontalMargin(): Int = 0

    /**
     * Sheet 宽度，单位 dp，默认 370。
     * 特殊值 MATCH_PARENT / WRAP_CONTENT 原样使用。
     * 任一边距 > 0 时不使用此值。
     */
    open fun getWidth(): Int = width

    /**
     * 点击 sheet 之外（transparent 区域）是否关闭。
     */
    open fun isCancelableOnTouchOutside(): Boolean = cancelOnTouchOutside

    private val width: Int = 370 // dp
    private val height: Int = WindowManager.LayoutParams.WRAP_CONTENT // dp
    private val dimAmount: Float = 0.76f
    private val cancelOnTouchOutside: Boolean = true
}
