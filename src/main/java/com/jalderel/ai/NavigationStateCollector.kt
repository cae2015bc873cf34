package com.jalderel.ai

import androidx.slidingpanelayout.widget.a_2

internal object NavigationStateCollector {
    suspend fun run(application: JalderelApplication) {
        // Suspends until the preference flow completes or the caller is cancelled.
        application.networkService.connectionState.collect(a_2(application, 1))
    }
}
