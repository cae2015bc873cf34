/*
 * Re-enters AppUtils.backHandler with the captured arguments when Compose restarts the group; the
 * incoming changedFlags is ignored, and the stored changed value is passed with its lowest bit
 * set.
 */
package androidx.activity.compose

import androidx.compose.runtime.Composer
import app.util.AppUtils

class BackHandlerRestart(
    private val enabled: Boolean,
    private val onBack: () -> Unit,
    private val changed: Int,
    private val default: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changedFlags: Int) {
        AppUtils.backHandler(enabled, onBack, composer, changed or 1, default)
    }
}
