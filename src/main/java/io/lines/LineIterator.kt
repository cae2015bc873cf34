/*
 * Wraps a BufferedReader as a String iterator: hasNext reads one line ahead into pendingLine, next
 * hands that line out and clears it, and done stops further reads once readLine returns null.
 */
package io.lines

import java.io.BufferedReader

class LineIterator(@JvmField val source: BufferedReader) : Iterator<String> {
    @JvmField
    var pendingLine: String? = null

    @JvmField
    var done = false

    override fun hasNext(): Boolean {
        if (pendingLine == null && !done) {
            pendingLine = source.readLine()
            if (pendingLine == null) done = true
        }
        return pendingLine != null
    }

    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val line = pendingLine
        pendingLine = null
        return line!!
    }
}
