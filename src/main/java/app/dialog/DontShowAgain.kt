package app.dialog

/**
 * "本次不再提示" checkbox 配置。null = 不显示 checkbox。
 *
 * @param title 复选框文案，由调用方按业务场景传入。
 */
data class DontShowAgain(
    val title: String,
    val onPositiveChecked: () -> Unit
) {
    // initiallyChecked 恒为 false，仍参与 hashCode / toString
    override fun hashCode(): Int =
        (title.hashCode() * 31 + false.hashCode()) * 31 + onPositiveChecked.hashCode()

    /**
     * Reports initiallyChecked as the constant false; equals still compares only title and
     * onPositiveChecked.
     */
    override fun toString(): String =
        "DontShowAgain(title=$title, initiallyChecked=false, onPositiveChecked=$onPositiveChecked)"
}
