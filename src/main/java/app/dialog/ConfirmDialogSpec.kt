package app.dialog

/**
 * Confirm 对话框规格。
 *
 * @param title 大标题，可空
 * @param message 正文，可空（与 title 至少有一个非空）
 * @param positive 主按钮
 * @param negative 次按钮（"取消"）
 * @param destructive true = 主按钮使用 destructive 样式，用于销毁性操作
 * @param dontShowAgain 二次提示开关，null = 不显示
 * @param onDismiss 弹窗消失后回调
 */
data class ConfirmDialogSpec(
    val title: String,
    val message: String,
    val positive: Action,
    val negative: Action?,
    val destructive: Boolean = false,
    val dontShowAgain: DontShowAgain? = null,
    val onDismiss: () -> Unit = {}
) {

    // An empty string means absent here: an empty title together with an empty message throws
    // IllegalArgumentException.
    init {
        require(title.isNotEmpty() || message.isNotEmpty()) {
            "ConfirmDialog.Spec: title / message \u81f3\u5c11\u6709\u4e00\u4e2a\u975e\u7a7a"
        }
        // An empty positive label throws as well, so the primary button never shows blank text.
        require(positive.label.isNotEmpty()) {
            "ConfirmDialog.Spec: positive.label \u4e0d\u80fd\u4e3a\u7a7a"
        }
    }

    override fun toString(): String =
        "Spec(title=$title, message=$message, positive=$positive, negative=$negative, destructive=$destructive, dontShowAgain=$dontShowAgain, onDismiss=$onDismiss)"
}
