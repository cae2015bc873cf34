/*
 * Stand-in for Markwon's task-list extension (io.noties.markwon.ext.tasklist): list items that
 * start with `[ ]` or `[x]` show an empty or a checked box.
 */
package io.noties.markwon.ext.tasklist

import io.noties.markwon.AbstractMarkwonPlugin

class TaskListPlugin private constructor(
    val checkedFillColor: Int,
    val normalOutlineColor: Int,
    val checkMarkColor: Int,
) : AbstractMarkwonPlugin() {
    override fun processMarkdown(markdown: String): String =
        TASK.replace(markdown) { match ->
            val box = if (match.groupValues[2].isBlank()) "\u2610" else "\u2611"
            "${match.groupValues[1]}$box "
        }

    companion object {
        private val TASK = Regex("""(?m)^(\s*(?:[-*+]|\d+[.)])\s+)\[([ xX])]\s""")

        @JvmStatic
        fun create(checkedFillColor: Int, normalOutlineColor: Int, checkMarkColor: Int) =
            TaskListPlugin(checkedFillColor, normalOutlineColor, checkMarkColor)
    }
}
