/*
 * Produces one of two values depending on kind: kind 0 yields a map from each distinct tile image
 * resource to its bitmap, and any other kind yields the collage rotation angle read from an
 * integer resource as a Float.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.graphics.drawable.BitmapDrawable
import app.di.MetadataDecoder
import com.jalderel.ai.R

internal class CollageBitmapLoader(val collageView: FastCreativeCollageView, val kind: Int) : (() -> Any) {

  override operator fun invoke(): Any {
  when (kind) {
                          0 -> {
                              // distinct() loads each shared resource once; requireNotNull throws
                              // if no drawable comes back, and the cast throws if it is not a
                              // BitmapDrawable.
                              return FastCreativeCollageView.TILES.map({ it.imageRes }).distinct().associateWith {
                                  (requireNotNull(MetadataDecoder.getDrawable(collageView.context, it)) as BitmapDrawable).bitmap
                              }
                          }

      else -> {
          return collageView.resources.getInteger(R.integer.fast_creative_collage_rotation_degrees).toFloat()
      }
  }
  }

}
