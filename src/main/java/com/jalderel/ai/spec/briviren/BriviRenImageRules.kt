/*
 * Checks an image's MIME type, byte size, pixel dimensions and width-to-height ratio against fixed
 * limits, and returns false at the first check that fails.
 */
package com.jalderel.ai.spec.briviren

object BriviRenImageRules {
    const val MAX_BYTES: Long = 30L * 1024 * 1024
    const val MIN_PX_EXCLUSIVE: Int = 300
    const val MAX_PX_EXCLUSIVE: Int = 6000
    const val MIN_ASPECT: Double = 0.4
    const val MAX_ASPECT: Double = 4.0
    val allowedMimeTypes: Set<String> = setOf("image/jpeg", "image/jpg", "image/png", "image/webp")

    fun isValid(mimeType: String?, byteCount: Long, width: Int, height: Int): Boolean {
        if ((mimeType?.lowercase() ?: "") !in allowedMimeTypes) return false
        if (byteCount <= 0 || byteCount > MAX_BYTES) return false
        // Both limits are exclusive, so each side must be 301 to 5999 pixels.
        if (width <= MIN_PX_EXCLUSIVE || height <= MIN_PX_EXCLUSIVE || width >= MAX_PX_EXCLUSIVE || height >= MAX_PX_EXCLUSIVE) return false
        if (height == 0) return false
        val aspect = width.toDouble() / height
        // Inclusive ratio range: 4000x800 gives 5.0 and fails, while 1000x2000 gives 0.5 and
        // passes.
        return aspect in MIN_ASPECT..MAX_ASPECT
    }
}
