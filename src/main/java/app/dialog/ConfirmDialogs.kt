/*
 * Shows a themed confirm dialog. showConfirm packs its arguments into a ConfirmDialogSpec and
 * passes it to showDialog, which inflates the layout, hides empty text, styles the primary button
 * by the destructive flag, shows the checkbox and secondary button only when configured, and
 * attaches listeners before showing the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.ChatDialogDismissListener
import ui.dialog.ConfirmClickListener

/**
 * AppConfirm 入口。
 *
 * 调用方使用方式：
 * ```
 * ConfirmDialogs.showConfirm(
 *     context = activity,
 *     title = "清空全部会话 + 所有 Image？",
 *     message = "不可恢复 · 一键重置",
 *     positive = Action("立即回顾") { ... },
 *     negative = Action("取消"),
 *     destructive = true,
 * )
 * ```
 */
object ConfirmDialogs {

    fun showConfirm(
        context: Context,
        title: String,
        message: String,
        positive: Action,
        negative: Action? = null,
        destructive: Boolean = false,
        onDismiss: () -> Unit = {},
    ) {
        // The spec's init checks run here, so an empty title and message together, or an empty
        // primary label, throw IllegalArgumentException before any dialog exists; dontShowAgain
        // stays null, so showDialog skips the checkbox branch.
        val spec = ConfirmDialogSpec(
            title = title,
            message = message,
            positive = positive,
            negative = negative,
            destructive = destructive,
            onDismiss = onDismiss
        )
        showDialog(context, spec)
    }

    fun showDialog(context: Context, spec: ConfirmDialogSpec) {
        val dialog = Dialog(context, R.style.AppDialog_DarkTheme)
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null, false)

        val tvTitle: TextView = view.findViewById(R.id.tv_confirm_title)
        val tvMessage: TextView = view.findViewById(R.id.tv_confirm_message)
        val cbDontShow: CheckBox = view.findViewById(R.id.cb_confirm_dont_show_again)
        val btnNegative: TextView = view.findViewById(R.id.btn_confirm_negative)
        val btnPositive: TextView = view.findViewById(R.id.btn_confirm_positive)
        val space: View = view.findViewById(R.id.space_confirm_buttons)

        // 文本
        if (spec.title.isNotEmpty()) tvTitle.text = spec.title else tvTitle.visibility = View.GONE
        // GONE collapses the empty view instead of leaving a blank gap, and the spec guarantees
        // that at least one of the two stays visible.
        if (spec.message.isNotEmpty()) tvMessage.text = spec.message else tvMessage.visibility = View.GONE

        // positive 主按钮（destructive 使用单独样式）
        btnPositive.text = spec.positive.label
        btnPositive.setBackgroundResource(
            if (spec.destructive) R.drawable.bg_btn_confirm_destructive
            else R.drawable.bg_btn_confirm_positive
        )
        btnPositive.setTextColor(
            if (spec.destructive) 0xFFFFFFFF.toInt() else Color.parseColor("#0A0C11")
        )

        // dontShowAgain checkbox
        spec.dontShowAgain?.let {
            cbDontShow.visibility = View.VISIBLE
            cbDontShow.text = it.title
            // The box is unchecked before the listener is attached, so this reset never fires
            // onToggle; onToggle is null under the primary constructor, which makes toggling a
            // no-op.
            cbDontShow.isChecked = false
            cbDontShow.setOnCheckedChangeListener { box, checked -> it.onToggle?.invoke(checked, box) }
        }

        // Primary clicks are handled by ConfirmClickListener, which gets the spec, the checkbox
        // config, the checkbox and the dialog.
        btnPositive.setOnClickListener(ConfirmClickListener(spec, spec.dontShowAgain, cbDontShow, dialog, 3))

        // negative 次按钮（仅当传入 Action 时显示）
        spec.negative?.let { negative ->
            btnNegative.visibility = View.VISIBLE
            space.visibility = View.VISIBLE
            btnNegative.text = negative.label
            // The action runs before the dialog is dismissed.
            btnNegative.setOnClickListener {
                negative.onClick()
                dialog.dismiss()
            }
        }

        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        // Registered before show, so the listener is in place for every later dismissal.
        dialog.setOnDismissListener(ChatDialogDismissListener(spec, 2))
        dialog.show()
    }
}
