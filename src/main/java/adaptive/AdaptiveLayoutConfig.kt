package adaptive

/**
 * Which window insets an AdaptiveBaseActivity pads its content view for: the status bar (top),
 * the navigation bar (bottom) and the soft keyboard.
 */
data class AdaptiveLayoutConfig(
    val top: Boolean = false,
    val bottom: Boolean = false,
    val keyboard: Boolean = false,
) {
    /**
     * Form used by screens that only choose the top padding; the flags name the defaulted fields
     * (bit 1 bottom, bit 2 keyboard) and a cleared bit turns that inset on.
     */
    constructor(insetsApplyToContent: Boolean, disableFlags: Int) : this(
        top = insetsApplyToContent,
        bottom = (disableFlags and 2) == 0,
        keyboard = (disableFlags and 4) == 0,
    )
}
