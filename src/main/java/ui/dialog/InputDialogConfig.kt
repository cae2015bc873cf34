package ui.dialog

/**
 * Config for an input dialog.
 *
 * @param title Dialog title.
 * @param message Optional message text.
 * @param hint Hint for the text field.
 * @param initialText Initial content for the text field.
 * @param okLabel Confirm button label.
 * @param cancelLabel Cancel button label.
 * @param validate Validation for the entered text.
 * @param maxLength Maximum length of the entered text.
 */
data class InputDialogConfig(
    val title: String,
    val message: String? = null,
    val hint: String = "",
    val initialText: String,
    val okLabel: String,
    val cancelLabel: String,
    val validate: (String) -> Boolean,
    val maxLength: Int = 50,
) {
    /**
     * Prints as "Config(...)" rather than the class name, and validate shows only the lambda's
     * default string, not its logic.
     */
    override fun toString(): String =
        "Config(title=$title, message=$message, hint=$hint, initialText=$initialText, okLabel=$okLabel, " +
            "cancelLabel=$cancelLabel, validate=$validate, maxLength=$maxLength)"
}
