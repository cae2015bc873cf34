/*
 * Stand-in for Markwon's table extension (io.noties.markwon.ext.tables): it keeps the table
 * theme the fast agent builds; the stand-in parses no table syntax, so a table's rows show as
 * plain paragraph text.
 */
package io.noties.markwon.ext.tables

import io.noties.markwon.AbstractMarkwonPlugin

class TableTheme private constructor(val tableCellPadding: Int, val tableBorderWidth: Int) {
    class Builder {
        private var cellPadding = 0
        private var borderWidth = -1

        fun tableCellPadding(px: Int) = apply { cellPadding = px }
        fun tableBorderWidth(px: Int) = apply { borderWidth = px }
        fun build() = TableTheme(cellPadding, borderWidth)
    }
}

class TablePlugin private constructor(val theme: TableTheme) : AbstractMarkwonPlugin() {
    companion object {
        @JvmStatic
        fun create(theme: TableTheme) = TablePlugin(theme)
    }
}
