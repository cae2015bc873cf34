/*
 * Checks the rule in ConfirmDialogSpec's constructor: the title or the message must be non-empty,
 * and the positive label must be non-empty, or it throws IllegalArgumentException.
 */
package app.dialog

import org.junit.Assert.assertThrows
import org.junit.Test

class ConfirmDialogSpecTest {
    @Test
    fun needsSomeTextAndAPositiveLabel() {
        // A title alone or a message alone is enough.
        ConfirmDialogSpec("Delete?", "", Action("Delete"), null)
        ConfirmDialogSpec("", "This can't be undone.", Action("Delete"), null)
        assertThrows(IllegalArgumentException::class.java) { ConfirmDialogSpec("", "", Action("Delete"), null) }
        assertThrows(IllegalArgumentException::class.java) { ConfirmDialogSpec("Delete?", "", Action(""), null) }
    }
}
