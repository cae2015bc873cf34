/*
 * Checks that LineIterator returns each line of a reader once and then reports being done. After
 * the last line, next throws NoSuchElementException.
 */
package io.lines

import java.io.BufferedReader
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LineIteratorTest {
    @Test
    fun readsEachLineOnceAndStopsAtTheEnd() {
        val lines = LineIterator(BufferedReader(StringReader("first\nsecond")))
        // hasNext reads ahead one line only; asking twice must not skip it.
        assertTrue(lines.hasNext())
        assertTrue(lines.hasNext())
        assertEquals("first", lines.next())
        assertEquals("second", lines.next())
        assertFalse(lines.hasNext())
        assertTrue(lines.done)
        // runCatching captures the exception so its exact class can be compared.
        assertEquals(
            NoSuchElementException::class.java,
            runCatching { lines.next() }.exceptionOrNull()?.javaClass,
        )
    }
}
