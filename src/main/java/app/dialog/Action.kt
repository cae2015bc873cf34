package app.dialog

/**
 * Confirm 对话框的按钮语义。
 *
 * - [ConfirmDialogSpec.positive]：主按钮
 * - [ConfirmDialogSpec.negative]：次按钮
 * - destructive 单独用 [ConfirmDialogSpec.destructive] 控制主按钮样式
 */
data class Action(
    val label: String,
    val onClick: () -> Unit = {}
)
