/*
 * Runs StyleFrameworkCollector whenever the fragment's view reaches STARTED and cancels it on
 * stop; the call suspends until the view lifecycle is destroyed.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StyleFrameworkLifecycleCollector(private val fragment: StyleFrameworkFragment) {
    suspend fun collectLifecycle() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            StyleFrameworkCollector(fragment).collectStyleFramework()
        }
    }
}
