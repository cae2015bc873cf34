package app.dialog

import android.widget.CompoundButton

/**
 * "本次不再提示" checkbox 配置。null = 不显示 checkbox。
 *
 * @param title 复选框文案，由调用方按业务场景传入。
 */
data class DontShowAgain(
    val title: String,
    val onPositiveChecked: () -> Unit
) {
    /** Runs each time the box is ticked or cleared, with the box (null for the confirm-time form). */
    var onToggle: ((Boolean, CompoundButton) -> Unit)? = null
        private set

    constructor(text: String, onToggle: (Boolean, CompoundButton) -> Unit) : this(text, {}) {
        this.onToggle = onToggle
    }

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
