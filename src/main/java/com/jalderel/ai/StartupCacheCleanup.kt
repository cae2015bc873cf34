/*
 * Runs FastTemporaryFileCleaner's startup cleanup over the application's cache directory.
 */
package com.jalderel.ai

import com.jalderel.ai.adapter.fast.real.FastTemporaryFileCleaner

internal object StartupCacheCleanup {
    fun run(application: JalderelApplication) {
        FastTemporaryFileCleaner(application.cacheDir).cleanupStartup()
    }
}
