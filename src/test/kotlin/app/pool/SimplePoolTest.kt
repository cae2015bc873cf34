/*
 * Checks SimplePool's capacity limit, its last-in-first-out hand-out, the error on a duplicate
 * release and the rejection of a zero size.
 */
package app.pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test

class SimplePoolTest {
    @Test
    fun handsOutTheLastReleasedFirstAndRefusesWhenFull() {
        // A capacity of two, so the third release is refused.
        val pool = SimplePool<StringBuilder>(2)
        val first = StringBuilder("a")
        val second = StringBuilder("b")
        assertTrue(pool.tryRelease(first))
        assertTrue(pool.tryRelease(second))
        // Full: the caller keeps the third instance.
        assertFalse(pool.tryRelease(StringBuilder("c")))
        // Stack order: the most recently released object comes back first.
        assertSame(second, pool.acquire())
        assertSame(first, pool.acquire())
        // An empty pool answers null rather than throwing.
        assertNull(pool.acquire())
    }

    @Test
    fun releasingTheSameObjectTwiceThrows() {
        val pool = SimplePool<StringBuilder>()
        val item = StringBuilder()
        pool.tryRelease(item)
        // The second release of the same instance is caught, and the message is checked exactly.
        val error = assertThrows(IllegalStateException::class.java) { pool.tryRelease(item) }
        assertEquals("Already in the pool!", error.message)
    }

    @Test
    fun rejectsANonPositiveSize() {
        // A size of zero is refused when the pool is built.
        assertThrows(IllegalArgumentException::class.java) { SimplePool<Any>(0) }
    }
}
