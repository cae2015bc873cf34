/*
 * Calls CollageBitmapLoader as a function object on a FastCreativeCollageView. With argument 0 it
 * returns a map from drawable id to decoded Bitmap for the collage tiles; with 1 it returns the
 * rotation in degrees as a Float read from an integer resource. Keying the map by drawable id
 * holds each image once even where several tiles share it.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.graphics.Bitmap
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The four-card collage's artwork: each tile image is decoded once, and the tilt comes from resources. */
@RunWith(RobolectricTestRunner::class)
class CollageBitmapLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sharedTileImagesAreLoadedOnceAndTheTiltIsReadFromResources() {
        val view = FastCreativeCollageView(context, null)
        @Suppress("UNCHECKED_CAST")
        val tiles = CollageBitmapLoader(view, 0)() as Map<Int, Bitmap>
        // Eight slots use five distinct images.
        assertEquals(8, FastCreativeCollageView.TILES.size)
        assertEquals(
            setOf(
                R.drawable.fast_creative_onbeat,
                R.drawable.fast_creative_video_to_music,
                R.drawable.fast_creative_tile_a,
                R.drawable.fast_creative_cover,
                R.drawable.fast_creative_tile_b,
            ),
            tiles.keys,
        )
        assertEquals(
            context.resources.getInteger(R.integer.fast_creative_collage_rotation_degrees).toFloat(),
            CollageBitmapLoader(view, 1)() as Float,
            0f,
        )
    }
}
