/*
 * Feeds each network connection state into a ScreenStateCollector, suspending until that flow
 * completes.
 */
package com.jalderel.ai

import androidx.slidingpanelayout.widget.ScreenStateCollector

internal object NavigationStateCollector {
    suspend fun run(application: JalderelApplication) {
        application.networkService.connectionState.collect(ScreenStateCollector(application, 1))
    }
}
