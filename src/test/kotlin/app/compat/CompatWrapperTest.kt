package app.compat

import com.jalderel.ai.cpsm.adapter.Asset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CompatWrapperTest {
    private fun asset(i: Int) = Asset("https://cdn.test/$i.mp4", "/cache/$i.mp4", 1_000L)

    @Test
    fun memoryTierKeepsTheFiftyMostRecentlyUsedAssets() {
        val memory = CompatWrapper(19)
        for (i in 0 until 50) memory.putAsset(asset(i).url, asset(i))
        // Reading the first asset makes it recent, so the next put evicts the second one instead.
        assertEquals(asset(0), memory.getAsset(asset(0).url))
        memory.putAsset(asset(50).url, asset(50))

        assertNull(memory.getAsset(asset(1).url))
        assertEquals(asset(0), memory.getAsset(asset(0).url))
        assertEquals(asset(50), memory.getAsset(asset(50).url))
    }
}
