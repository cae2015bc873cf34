/*
 * Function object that sets a semantics receiver's content description to the stored string.
 */
package app.music

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

class ContentDescriptionSetter(private val value: String, private val tag: Int) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Both branches assign the same value, so tag does not change the result.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) = when (tag) {
        0 -> { receiver.contentDescription = value }
        else -> { receiver.contentDescription = value }
    }
}
