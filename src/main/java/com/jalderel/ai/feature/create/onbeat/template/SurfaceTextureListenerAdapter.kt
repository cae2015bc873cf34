/*
 * Forwards TextureView surface lifecycle to the holder, calling attachSurface when a surface
 * becomes available and releaseSurface when it is destroyed; size changes and frame updates are
 * ignored.
 */
package com.jalderel.ai.feature.create.onbeat.template

import android.graphics.SurfaceTexture
import android.view.TextureView

internal class SurfaceTextureListenerAdapter(val controller: OnbeatTemplateHolder) : TextureView.SurfaceTextureListener {
   override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
      controller.attachSurface()
   }

   override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
   }

   override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
      controller.releaseSurface()
      // Returning true lets TextureView release the SurfaceTexture itself, so nothing may render
      // into it after this call.
      return true
   }

   override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
   }
}
