package app.spec.lambda

import org.junit.Assert.assertEquals
import org.junit.Test

class LambdaDispatcherTest {
    @Test
    fun hexBranchesGiveTwoLowercaseDigitsPerByte() {
        // The digest joiners rely on these: a negative byte must not print as "-1" or "ffffffff".
        assertEquals("ff", LambdaDispatcher(0).invoke((-1).toByte()))
        assertEquals("0a", LambdaDispatcher(2).invoke(10.toByte()))
        assertEquals("0f", LambdaDispatcher(3).invoke(15.toByte()))
        assertEquals("80", LambdaDispatcher(3).invoke((-128).toByte()))
    }

    @Test
    fun branchSevenTellsOnlyANullReceiver() {
        assertEquals(true, LambdaDispatcher(7).invoke(null))
        assertEquals(false, LambdaDispatcher(7).invoke("x"))
    }
}
