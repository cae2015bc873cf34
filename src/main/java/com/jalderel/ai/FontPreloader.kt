/*
 * Loads the four Inter font resources through FontLoader, one by one on the calling thread.
 */
package com.jalderel.ai

import font.FontLoader

internal object FontPreloader {
    fun run(application: JalderelApplication) {
        listOf(
            R.font.inter_regular,
            R.font.inter_medium,
            R.font.inter_semibold,
            R.font.inter_bold
        ).forEach { FontLoader.load(application, it) }
    }
}
