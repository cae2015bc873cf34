/*
 * Picks the listed aspect label whose ratio lies nearest a given width over height.
 */
package com.jalderel.ai.spec.briviren

import kotlin.math.abs

object BriviRenAspectPolicy {
    private val options = listOf("16:9", "9:16", "1:1", "4:3", "3:4")

    fun getOptions(): List<String> = options

    fun closest(width: Int, height: Int): String {
        if (width <= 0 || height <= 0) return "9:16"
        val ratio = width.toDouble() / height.toDouble()
        // Ties go to the earlier list entry; for example, 1000x1000 gives 1.0, so the result is
        // 1:1.
        return options.minBy { option ->
            val parts = option.split(":")
            val target = parts[0].toDouble() / parts[1].toDouble()
            abs(ratio - target)
        }
    }
}
