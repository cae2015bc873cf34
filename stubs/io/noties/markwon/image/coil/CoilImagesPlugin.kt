/*
 * Stand-in for Markwon's Coil image plugin (io.noties.markwon.image.coil): it keeps the Coil
 * loader the fast agent hands in; the stand-in draws no images, so an image shows its alt text.
 */
package io.noties.markwon.image.coil

import android.content.Context
import coil.ImageLoader
import io.noties.markwon.AbstractMarkwonPlugin

class CoilImagesPlugin private constructor(val imageLoader: ImageLoader) : AbstractMarkwonPlugin() {
    companion object {
        @JvmStatic
        fun create(context: Context, imageLoader: ImageLoader) = CoilImagesPlugin(imageLoader)
    }
}
