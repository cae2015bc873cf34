/*
 * Pinch-zooms the avatar crop view by keeping the total scale within minScale and maxScale, then
 * applying only the ratio. For example, current 2, factor 2 and max 3 give 3, so the matrix scales
 * by 1.5.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.view.ScaleGestureDetector

class AvatarScaleListener(val view: AvatarCropImageView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaled = (detector.scaleFactor * view.currentScale).coerceIn(view.minScale, view.maxScale)
        val m = scaled / view.currentScale
        view.drawMatrix.postScale(m, m, detector.focusX, detector.focusY)
        view.currentScale = scaled
        view.constrainMatrix()
        view.imageMatrix = view.drawMatrix
        return true
    }
}
