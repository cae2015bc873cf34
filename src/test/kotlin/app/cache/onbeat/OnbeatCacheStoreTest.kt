/*
 * Robolectric tests of how OnbeatCacheStore keeps data on disk. A saved set of labels and an
 * effect video page must come back equal through a separate store. An unusable stored entry must
 * load as null rather than fail.
 */
package app.cache.onbeat

import android.content.Context
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.discover.EffectVideoPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnbeatCacheStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedPageIsRestoredFromDiskByANewStore() {
        val video = EffectVideo(7, 2, 40, "c.png", "v.mp4", null, "9:16", 720, 1280, 15_000, "Glow", "glow", null, null)
        val data = OnbeatCacheData(listOf("All", "Dance"), EffectVideoPage("a1", false, listOf(video)))

        OnbeatCacheStore(context).save(data)

        // A second store is built, so the result can only come from the stored preferences and not
        // from the first instance.
        assertEquals(data, OnbeatCacheStore(context).load())
    }

    @Test
    fun corruptEntryLoadsAsNothing() {
        // The stored entry has labels but no page, so load must give null.
        context.getSharedPreferences("onbeat_cache", Context.MODE_PRIVATE).edit()
            .putString("onbeat_cache_v1", "{\"labels\":[]}").commit()

        assertNull(OnbeatCacheStore(context).load())
    }
}
