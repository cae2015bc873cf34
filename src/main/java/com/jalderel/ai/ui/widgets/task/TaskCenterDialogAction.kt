/*
 * Shows one of two dialogs for a single task, chosen by mode: 0 builds a rename dialog by hand
 * from view_input_dialog, any other value shows a delete confirmation through ConfirmDialogs. The
 * rename dialog feeds one InputDialogConfig to both the text watcher and the confirm listener, and
 * hands the confirm listener a DispatchLambda built from owner and the task id. The delete dialog
 * attaches a DebugTestDispatcher built from owner and the task id to its confirm action. Each
 * invocation creates and shows a new dialog.
 */
package com.jalderel.ai.ui.widgets.task

import android.app.Dialog
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.sync.internal.DispatchLambda
import com.jalderel.ai.debugtest.DebugTestDispatcher
import com.jalderel.ai.feature.discover.search.KoinModuleDispatchLambda
import app.dialog.Action
import app.dialog.ConfirmDialogs
import inputdialog.CancelClickListener
import ui.dialog.ConfirmClickListener
import inputdialog.DismissListener
import ui.dialog.InputDialogConfig
import inputdialog.InputTextWatcher
import app.util.AppUtils

// mode 0：重命名对话框；其他：删除确认对话框
class TaskCenterDialogAction(
    private val owner: TaskCenterView,
    private val task: TaskItem,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val taskId = task.taskId
                val name = task.name
                val context = owner.root.context
                val title = context.getString(R.string.task_rename_dialog_title)
                val confirmText = context.getString(R.string.task_rename_dialog_ok)
                val cancelText = context.getString(R.string.task_action_cancel)
                val validator = KoinModuleDispatchLambda(20) as (String) -> Boolean
                val config = InputDialogConfig(title = title, initialText = name, okLabel = confirmText, cancelLabel = cancelText, validate = validator)
                val onConfirm = DispatchLambda(7, owner, taskId)
                val dialog = Dialog(context, R.style.AppDialog_DarkTheme)
                val view = LayoutInflater.from(context).inflate(R.layout.view_input_dialog, null, false)
                val titleView = view.findViewById<TextView>(R.id.tv_input_title)
                val messageView = view.findViewById<TextView>(R.id.tv_input_message)
                val input = view.findViewById<EditText>(R.id.et_input)
                val negativeButton = view.findViewById<TextView>(R.id.btn_input_negative)
                val positiveButton = view.findViewById<TextView>(R.id.btn_input_positive)
                titleView.text = title
                messageView.visibility = View.GONE
                // The hint is cleared, so an empty task name leaves the field blank with no
                // placeholder.
                input.hint = ""
                // 名称最长 50 个字符
                input.filters = input.filters + InputFilter.LengthFilter(50)
                // Only a non-empty name is prefilled, and the cursor is placed after its last
                // character.
                if (name.isNotEmpty()) {
                    input.setText(name)
                    input.setSelection(input.text.length)
                }
                positiveButton.text = confirmText
                negativeButton.text = cancelText
                input.addTextChangedListener(InputTextWatcher(config, input, positiveButton))
                // The watcher was added after setText, so it never saw the prefilled name; this
                // direct call sets the button for the initial text.
                AppUtils.updateConfirmButton(config, input, positiveButton)
                positiveButton.setOnClickListener(ConfirmClickListener(input, config, onConfirm, dialog, 0))
                negativeButton.setOnClickListener(CancelClickListener(dialog, 0))
                dialog.setOnCancelListener(DismissListener())
                // Touching outside does not close the dialog; a back-press cancel still does and
                // reaches DismissListener.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setContentView(view)
                dialog.show()
            }
            else -> {
                val context = owner.root.context
                val title = context.getString(R.string.task_delete_dialog_title)
                val message = context.getString(R.string.task_delete_dialog_msg)
                val confirmText = context.getString(R.string.task_action_delete)
                // The confirm action carries owner and the task id through DebugTestDispatcher,
                // while the cancel Action gets only a label.
                val deletePress = DebugTestDispatcher(10, owner, task.taskId)
                val confirmAction = Action(confirmText, deletePress)
                val cancelText = context.getString(R.string.task_action_cancel)
                ConfirmDialogs.showConfirm(context, title, message, confirmAction, Action(cancelText), true)
            }
        }
    }
}
