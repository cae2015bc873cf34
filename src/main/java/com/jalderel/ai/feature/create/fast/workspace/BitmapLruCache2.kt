/*
 * Caches bitmaps by string key and evicts the least recently used entries once their total byte
 * count passes maxSize.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
}
